package standin;

import com.brivelin.jiaoyuyun.token.TokenAPI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for libJYYTokenAndroid.so, the maker's native token library, which can't be had here.
 * A Robolectric shadow of TokenAPI: token0 carries uid, token1 is a SHA-256 over secret, sig and uid.
 * check answers 0 when the tokens match, 1 when they don't, 2 when uid is too far from token0's.
 */
@Implements(TokenAPI.class)
public class ShadowTokenAPI {
	public static final int OK = 0;
	public static final int SIG_WRONG = 1;
	public static final int TIME_WRONG = 2;
	static final long WINDOW = 5 * 60 * 1000L;

	@Implementation
	public static TokenAPI create(long secret, String sig, long uid) {
		return new TokenAPI(String.valueOf(uid), digest(secret, sig, uid));
	}

	@Implementation
	public static int check(long secret, String sig, long uid, String t0, String t1) {
		long tokenUid;
		try {
			tokenUid = Long.parseLong(t0);
		} catch (NumberFormatException e) {
			return SIG_WRONG;
		}
		if (!digest(secret, sig, tokenUid).equals(t1)) {
			return SIG_WRONG;
		}
		return Math.abs(uid - tokenUid) > WINDOW ? TIME_WRONG : OK;
	}

	private static String digest(long secret, String sig, long uid) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256")
					.digest((secret + ":" + sig + ":" + uid).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
