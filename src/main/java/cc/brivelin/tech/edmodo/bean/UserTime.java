package cc.brivelin.tech.edmodo.bean;

/**
 * Holds three independent long times with plain accessors; each is 0 until set, and this class
 * neither checks nor relates them.
 */
public class UserTime {

    private long serverTime;
    private long currentTime;
    private long elapsedRealtime;

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getElapsedRealtime() {
        return elapsedRealtime;
    }

    public void setElapsedRealtime(long elapsedRealtime) {
        this.elapsedRealtime = elapsedRealtime;
    }

    /**
     * Prints every field, e.g. values 5, 7 and 2 give UserTime [serverTime=5, currentTime=7,
     * elapsedRealtime=2].
     */
    @Override
    public String toString() {
        return "UserTime [serverTime=" + serverTime + ", currentTime=" + currentTime + ", elapsedRealtime=" + elapsedRealtime + "]";
    }
    
}
