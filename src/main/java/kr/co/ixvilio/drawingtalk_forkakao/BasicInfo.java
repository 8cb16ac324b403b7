/*
 * Constants and shared static settings that other classes read directly: preference and intent
 * keys, request codes, item tags, folder and database names, and a few mutable globals.
 * screenWidth decides which layouts EventView and MemoListItemView inflate. FOLDER_THUMBNAIL is
 * prefixed to thumbnail file names in MemoListItem.
 */
package kr.co.ixvilio.drawingtalk_forkakao;

import android.content.Intent;

public class BasicInfo {
    // SharedPreference에서 사용되는 용어 정리
    public static final String INITIALIZE_POINT     = "InitPoint";
    public static final String DRAWINGTALK_REVIEW   = "DrawingtalkReview";
    public static final String EXTRA_CHAT_ROOM_ID   = "chatRoomId";


    // 애플리케이션 관련 세팅
    public static final int REQ_VIEW_ACTIVITY = 1001;
    /**
     * Request codes run from 1001 to 1006 here and from 2001 to 2009 below, so no two share a
     * value and onActivityResult can tell results apart.
     */
    public static final int REQ_INSERT_ACTIVITY = 1002;
    public static final int REQ_CHATTING_ACTIVITY = 1003;
    public static final int REQ_PURCHASE_REQUEST = 1004;
    public static final int REQ_SETTING_ACTIVITY = 1005;
    public static final int REQ_FREECHARGE_ACTIVITY = 1006;

    /**
     * These are not final, so they can be reassigned at run time.
     */
    public static String SHOP_VERSION_INFO = "1.2.1";
    public static String POINT_VERSION_INFO = "1.2.1";
    public static String NOTICE_VERSION_INFO = "1.2.0";
    public static String EVENT_VERSION_INFO = "1.1.4";

    /**
     * Codes 0 to 3 are category values compared as ints, not amounts.
     */
    public static final int SHOP_ITEM_PRICE_1000 = 0;
    public static final int SHOP_ITEM_PRICE_2000 = 1;
    public static final int SHOP_ITEM_PRICE_FREE = 2;
    public static final int SHOP_ITEM_PRICE_INSTALLED = 3;

    /**
     * The defaults of 480 by 800 hold until real sizes are assigned. Views compare screenWidth
     * with 720 and 800 when they are built, so set it before creating them.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;

    /**
     * Each folder name ends with a slash so that a file name can be appended directly.
     */
    public static String ExternalPath = "/";
    public static String ExternalMainFolder = "drawingtalk/";
    public static String FOLDER_PHOTO = "photo/";
    public static String FOLDER_HANDWRITING = "handwriting/";
    public static String FOLDER_THUMBNAIL = "thumbnail/";
    public static String FOLDER_GALLERY = "drawingTalkGallery/";

    public static String DATABASE_NAME = "drawingtalk.db";
    public static String DATABASE_TABLE = "MEMO";
    public static final int DATABASE_VERSION = 1;

    /**
     * Each mode string equals its own name and is compared by value.
     */
    public static final String MODE_ADD = "MODE_ADD";
    public static final String MODE_MODIFY = "MODE_MODIFY";

    /** 소켓톡 관련 세팅*/
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String BAASIO_ID     = "YOUR_BAASIO_ID";
    public static final String BAASIO_URL    = "https://api.baas.io";
    public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";

    /** 소켓톡 관련 정보들 */
    public static String ClientToken = null;
    /**
     * These start as null, so readers must handle null until a value is assigned.
     */
    public static String ChatRoomTitle = null;
    public static String CLIENT_SCHEME = null;

    /** 소켓톡 관련 인텐트 정보들 */
    public static final String INTENT_NOTIFICATION = "NOTIFICATION_MESSAGE";
    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance of the target activity. It finishes any
     * activities above that instance and delivers the intent to onNewIntent instead of starting a
     * new instance.
     */
    public static final int INTENT_FLAG = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;

    /** 본 어플리케이션내 인텐트 관련 */
    public static final String KEY_SHOP_MODE = "Pen";

    public static final String KEY_MEMO_ID = "_ID";
    public static final String KEY_MEMO_DATE = "MEMO_DATE";

    public static final String KEY_PATH_PHOTO = "PATH_PHOTO";
    public static final String KEY_PATH_PHOTO_TYPE = "PATH_PHOTO_TYPE";
    public static final String KEY_PATH_HANDWRITING = "PATH_HANDWRITING";
    public static final String KEY_PATH_SEND = "PATH_SEND";
    public static final String KEY_PATH_THUMB = "PATH_THUMB";

    public static final String KEY_MEMO_MODE ="MEMO_INPUT_MODE";

    public  static  final int REQ_TAKE_CAMERA = 2001;
    public  static  final int REQ_TAKE_PHOTOALBUM = 2002;
    public  static  final int REQ_IMAGE_CROP = 2003;

    public  static  final int REQ_MAP_ACTIVITY = 2004;
    public  static  final int REQ_BACKGROUND_ACTIVITY = 2005;

    public  static  final int BACKGROUND_IMAGE_TYPE = 0;
    public  static  final int BACKGROUND_SKETCH_TYPE = 1;
    public  static  final int BACKGROUND_BACKGROUND_TYPE = 2;

    public  static  final String RET_BG_NAME = "BACKGROUND_NAME";
    public  static  final String RET_SKETCH_NAME = "SKETCH_NAME";

    /**
     * Tag numbers restart at 0 in each group, so a tag is unique only within its own group.
     */
    public  static  final int ITEM_TAG_BACKGROUND_BASE = 0;
    public  static  final int ITEM_TAG_BACKGROUND_CRAYON = 1;
    public  static  final int ITEM_TAG_BACKGROUND_MARKER = 2;

    public static final int ITEM_TAG_SKETCH_BASE = 0;
    public static final int ITEM_TAG_SKETCH_CIRCUS = 1;
    public static final int ITEM_TAG_SKETCH_JAY = 2;
    public static final int ITEM_TAG_SKETCH_BORY = 3;

    public  static  final int REQ_TEMPLATE_ACTIVITY = 2006;
    public  static  final int REQ_TEMPLATE_DETAIL_ACTIVITY = 2007;
    public  static  final int REQ_SKETCH_ACTIVITY = 2008;
	public  static  final int REQ_TEMPLATE_DETAIL_PHOTOALBUM = 2009;
    public  static  final int ITEM_TAG_TEMPLATE_BASE = 0;
    public  static  final int ITEM_TAG_TEMPLATE_HAPPYDAY = 1;
    public  static  final int ITEM_TAG_TEMPLATE_SPRINGDAY = 2;

    public  static final String KEY_TEMPLATE_ITEM_NUM = "TEMPLATE_ITEM_NUM";
    public  static final String KEY_TEMPLATE_TAG = "TEMPLATE_TAG";

}
