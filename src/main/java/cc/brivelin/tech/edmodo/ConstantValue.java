/*
 * Holds one host name and the endpoint strings built from it, so changing ROOTURL moves every
 * endpoint at once. Interface fields are implicitly public static final, and these concatenations
 * are compile-time constants that get inlined into calling classes. A class compiled against an
 * older value keeps that value until it is recompiled.
 */
package cc.brivelin.tech.edmodo;

public interface ConstantValue {
    String ROOTURL = "www.school-hub.example";
    
    String FILESOURCEURL = ROOTURL + "/fastdfs";

    String FILE = "";
    
    String PASSPORTURL = "passport" + "." + ROOTURL;
    
    String STATICURL = "s" + "." + ROOTURL;
    
    String COMET = "comet" + "." + ROOTURL;
    
    String USERLOGINURL = "https://" + ROOTURL + "/client/vendor/user/login";
    
    String APPVERSIONURL = "http://" + ROOTURL + "/client/vendor/app/version";
    
    String USERURL = "http://" + ROOTURL + "/client/vendor/user";
    
    /**
     * Built on USERURL, so it resolves to the user base path plus /curtime/get, as do the other
     * USERURL-based constants.
     */
    String USERTIMEURL = USERURL + "/curtime/get";
    
    String USERINFOURL_GET = USERURL + "/information/get";
    String USERINFOOTHER_GET = USERURL + "/information/getother";
    
    String USERINFO_SET = USERURL + "/information/set";
    
    String GROUPURL = USERURL + "/group/get";
    
    String RECEIVERGETURL = USERURL + "/receiver/get";
    
    String PARENTREGURL = USERURL + "/register/parent";

    String COMETURL = "http://" + ROOTURL + "/client/vendor/comet";
    
    String REPLYURL = "http://" + ROOTURL + "/client/vendor/feed/reply/set";
    
    String TASKSCOREURL = "http://" + ROOTURL + "/client/vendor/feed/taskscore/set";
    String TASKSUBMITURL = "http://" + ROOTURL + "/client/vendor/feed/taskscore/set";
    
    String TASKSUMMARYURL = "http://" + ROOTURL + "/client/vendor/feed/tasksummary/get";
    
    // [about feed]
    String FEEDURL = "http://" + ROOTURL + "/client/vendor/feed";
    
    String FEEDIDURL = FEEDURL + "/ids/get";
    
    String FEEDSETURL = FEEDURL + "/set";
    
    String FEEDINFOURL = FEEDURL + "/infolist/get";
    
    String FEEDTOVOTEURL = FEEDURL + "/tovote/set";
    
    String FEEDTASKSUBMITURL = FEEDURL + "/submittask/set";

    // [about file]
    String FILEURL = "http://" + ROOTURL + "/client/vendor/file";
    
    String FILELISTURL = FILEURL + "/filelist";

    String FILEUPLOAD_C = FILEURL + "/upload";

    // [about notify]
    String NOTIFYSUBURL = "http://" + ROOTURL + "/sub";

    String NOTIFYLIST = "http://" + ROOTURL + "/client/vendor/comet/notify/list";
    
    String NOTIFYNEWSGETURL = "http://" + ROOTURL + "/client/vendor/comet/notify/news/get";
    
    String NOTIFYREGEDITURL = "http://" + ROOTURL + "/client/vendor/comet/notify/regedituser";
    
    String NOTIFYDELETE = "http://" + ROOTURL + "/client/vendor/comet/notify/delete";

    /**
     * These two are listed with the notify group but are built on FEEDURL, not the comet path.
     */
    String NOTICERESPONSE_GETURL = FEEDURL + "/noticeresponse/get";
    
    String NOTICERESPONSE_SETURL = FEEDURL + "/noticeresponse/set";

    String PWD = "PASSWORD_PLACEHOLDER";
    
}
