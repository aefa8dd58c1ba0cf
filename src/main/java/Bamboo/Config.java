package Bamboo;

import java.awt.Color;

public class Config
{

    //App Version
    public static final String VERSION = "3.1.3";
    
    //Bonsai Version
    public static final boolean BONSAI = false;
    
    //App String
    public static final String APP_TYPE = "bamboo";
    
    //App Name
    public static final String APP_NAME = "Bamboo";

    //Default Threadpool size
    public static int THREAD_POOL_SIZE = 10;

    //Default Port
    public static int SERVER_PORT = 9090;

    //Preference Locations
    public static final String PREF_LOC = "/Bamboo";
    
    //Preference Search Folder
    public static final String PREF_SEARCH_FOLDER = "searchfolder";
    
    //Preference License
    public static final String PREF_LICENSE = "license";
    
    //Preference Port
    public static final String PREF_PORT = "serverport";
    
    //Preference Not Set
    public static final String PREF_NOTSET = "Not Set!";
    
    //Preference Search Today
    public static final String PREF_SEARCHTODAY = "searchtoday";
    
    //Preference Banner
    public static final String PREF_BANNER = "banner";
    
    //Preference Background
    public static final String PREF_BACKGROUND = "background";
    
    //Preference License Valid
    public static final String PREF_LICENSEVALID = "licensevalid";
    
    //Preference License Code
    public static final String PREF_LICENSECODE = "licensecode";
    
    //Preference License Expires
    public static final String PREF_LICENSEEXPIRES = "licenseexpires";
    
    //Preference License Expires Time
    public static final String PREF_LICENSEEXPIRESTIME = "licenseexpirestime";
    
    //Preference Date Folder Format
    public static final String PREF_DATEFOLDERFORMAT = "datefolderformat";
    
    //Preference View Type
    public static final String PREF_VIEWTYPE = "viewtype";
    
    //Preference Scan Enabled
    public static final String PREF_SCANENABLED = "scanenabled";
    
    //Preference Timeout
    public static final String PREF_TIMEOUT = "timeout";
    
    //Preference Video Fullscreen
    public static final String PREF_VIDEOFULLSCREEN = "videofullscreen";
    
    //Preference Products Enabled
    public static final String PREF_PRODUCTS = "packages";
    
    //Preference Products Folder
    public static final String PREF_PRODUCTSFOLDER = "productsfolder";
    
    //Preference Prints Folder
    public static final String PREF_PRINTSFOLDER = "printsfolder";
    
    //Preference Shopping Cart Enabled
    public static final String PREF_SHOPPINGCART = "shoppingcart";
    
    //Preference Font
    public static final String PREF_FONT = "font";
    
    //Preference Terms of Use
    public static final String PREF_TERMSOFUSE = "tou";
    
    //Preference Registration Account
    public static final String PREF_REGACCOUNT = "regaccount";
    
    //Preference Registration Location ID
    public static final String PREF_REGLOCATIONID = "reglocationid";
    
    //Preference Disable Confirm Quit Dialog
    public static final String PREF_DISABLECONFIRMQUIT = "disableconfirmquit";
    
    //Preference Name on Collect Image Request
    public static final String PREF_COLLECT_NAME = "collectname";
    
    //Preference Transit Start Code
    public static final String PREF_TRANSIT_STARTCODE = "transitstartcode";
    
    //Preference Sales Tax
    public static final String PREF_SALESTAX = "salestax";
    
    //Preference Print Receipt
    public static final String PREF_PRINTRECEIPT = "printreceipt";
    
    //Preference Release Code
    public static final String PREF_RELEASE_CODE = "releasecode";
    
    //Preference Registration
    public static final String PREF_REGISTRATION = "registration";
    
    //Preference Registration Banner
    public static final String PREF_REGBANNER = "regbanner";
    
    //Preference Registration Background
    public static final String PREF_REGBG = "regbg";
    
    //Preference Registration Email Enabled
    public static final String PREF_REGEMAIL = "regemail";
    
    //Preference Registration Email Required
    public static final String PREF_REGEMAILREQ = "regemailreq";
    
    //Preference Registration Phone Enabled
    public static final String PREF_REGPHONE = "regphone";
    
    //Preference Registration Phone Required
    public static final String PREF_REGPHONEREQ = "regphonereq";
    
    //Preference Registration Name Enabled
    public static final String PREF_REGNAME = "regname";
    
    //Preference Registration First or Last Enabled
    public static final String PREF_FIRSTLAST = "regfirstlast";
    
    //Preference Registration Name Required
    public static final String PREF_REGNAMEREQ = "regnamereq";
    
    //Preference Registration Opt In Enabled
    public static final String PREF_OPTIN = "optin";
    
    //Preference Registration Opt Required
    public static final String PREF_OPTINREQ = "optinreq";
    
    //Preference Registration Opt In Text
    public static final String PREF_OPTINTEXT = "optintext";
    
    //Preference Registration Postal Code
    public static final String PREF_POSTALCODE = "postalcode";
    
    //Preference Registraton Postal Code Required
    public static final String PREF_POSTALCODEREQ = "postalcodereq";
    
    //Preference Crop Landscape Dimensions
    public static final String PREF_CROP_LANDSCAPE = "croplandscape";
    
    //Preference Crop Portrait Dimensions
    public static final String PREF_CROP_PORTRAIT = "cropportrait";
    
    //Preference Crop 4x6
    public static final String PREF_CROP_4X6 = "crop4x6";
    
    //Preference Crop 3x5
    public static final String PREF_CROP_3X5 = "crop3x5";
    
    //Preference Crop 5x7
    public static final String PREF_CROP_5X7 = "crop5x7";
    
    //Preference Crop 6x8
    public static final String PREF_CROP_6X8 = "crop6x8";
    
    //Preference Crop 8x10
    public static final String PREF_CROP_8X10 = "crop8x10";
    
    //Color Constants
    public static final Color GREEN = new Color(20, 120, 40);
    public static final Color RED = new Color(180, 0, 0);
    public static final Color BLACK = new Color(0, 0, 0);
    
    //Web Interface: HTML File Names
    public static final String HTML_HEADER = "header.html";
    public static final String HTML_REG_HEADER = "regheader.html";
    public static final String HTML_FOOTER = "footer.html";
    public static final String HTML_SCAN = "scan.html";
    
    //Default Log Folder
    public static final String DEFAULT_LOG_FOLDER = System.getProperty("user.home") + "/Bamboo/Log/";

    //Default Products Folder
    public static final String DEFAULT_PRODUCTS_FOLDER = System.getProperty("user.home") + "/Bamboo/Products/";
    
    //Default Product Packages Folder
    public static final String DEFAULT_PACKAGES_FOLDER = System.getProperty("user.home") + "/Bamboo/Packages/";
    
    //Default Prints Folder
    public static final String DEFAULT_PRINTS_FOLDER = System.getProperty("user.home") + "/Bamboo/Prints/";

    //Default Web Banner
    public static final String DEFAULT_WEB_BANNER = "bamboo_web_banner.png";
    
    //Default App Banner
    public static final String DEFAULT_APP_BANNER = "bamboo_app_banner.png";
    
    //Default App BG
    public static final String DEFAULT_APP_BG = "bamboo_bg.jpg";
    
    //Default App Icon
    public static final String DEFAULT_APP_ICON = "bamboo-icon.png";

    //Default Web Banner Filetype
    public static final String DEFAULT_WEB_BANNER_FILETYPE = "image/png";

    //Default Web BG
    public static final String DEFAULT_WEB_BG = "Bamboo_web_BG.jpg";

    //Default Web BG Filetype
    public static final String DEFAULT_WEB_BG_FILETYPE = "image/jpg";
    
    //Demo Web Banner
    public static final String DEFAULT_WEB_BANNER_DEMO = "Bamboo_web_banner_demo.png";

    //Demo Web Banner File Type
    public static final String DEFAULT_WEB_BANNER_FILETYPE_DEMO = "image/png";

    //Demo Web BG
    public static final String DEFAULT_WEB_BG_DEMO = "Bamboo_web_BG_demo.jpg";

    //Demo Web BG File Type
    public static final String DEFAULT_WEB_BG_FILETYPE_DEMO = "image/jpg";
    
    //Default Web Loading Graphic
    public static final String DEFAULT_WEB_LOADING = "loading.gif";
    
    //Default Web Loadig Graphic Filetype
    public static final String DEFAULT_WEB_LOADING_FILETYPE = "image/gif";

    //Default Date Folder Format
    public static final String DEFAULT_DATEFOLDERFORMAT = "yyyyMMdd";
    
    //Default View Type
    public static final String DEFAULT_VIEWTYPE = "Images and Video";
    
    //Default Scan Enabled
    public static final String DEFAULT_SCANENABLED = "false";
    
    //Default Timeout
    public static final String DEFAULT_TIMEOUT = "0";
    
    //Default Video Fullscreen
    public static final String DEFAULT_VIDEOFULLSCREEN = "false";
    
    //Default Products Enabled
    public static final String DEFAULT_PRODUCTS = "false";
    
    
    //Default Shopping Cart Enabled
    public static final String DEFAULT_SHOPPINGCART = "false";
    
    
    //Default Cart Folder
    public static final String DEFAULT_CART_FOLDER = System.getProperty("user.home") + "/Bamboo/Carts/";
    
    //Default Registration Folder
    public static final String DEFAULT_REGISTRATION_PATH = System.getProperty("user.home") + "/Bamboo/Registration/";
    
    //Default Registration File
    public static final String DEFAULT_REGISTRATION_FILE = "registration.csv";
    
    //Default Registration Uploads
    public static final String DEFAULT_REGISTRATION_UPLOADS = System.getProperty("user.home") + "/Bamboo/Registration/ToUpload/";
    
    //Default Registration Database Folder
    public static final String DEFAULT_DATABASE_DIR = System.getProperty("user.home") + "/Bamboo/Database/";
    
    //Default Registration Export Folder
    public static final String DEFAULT_DATABASE_EXPORTS = DEFAULT_DATABASE_DIR + "Exports/";
    
    //Default Registration Finished Uploads
    public static final String DEFAULT_REGISTRATION_FINISHED_UPLOADS = System.getProperty("user.home") + "/Bamboo/Registration/FinishedUploads/";

    //Default Package Icon
    public static final String DEFAULT_PACKAGE_ICON = "golden_offer.png";
    
    //Default Tax Icon
    public static final String DEFAULT_TAX_ICON = "cart.png";
    
    //View Type Constants
    public static final String VIEW_IMAGES = "Images Only";
    public static final String VIEW_VIDEOS = "Videos Only";

    //Other
    public static final String ALLOWED_BANNER_TYPE = "image/png;image/jpeg";
    public static final String COPYRIGHT_YEAR = "2014 - 2016";

    //URL to pull key serial number information from
    public static final String KEY_URL  = "http://keys.vendor.example/keys/getkey/?keypw=KEY_PASSWORD&apptype=bamboo&serno=";
    public static final String DELETE_KEY_URL  = "http://keys.vendor.example/keys/deletekey/?keypw=KEY_PASSWORD&apptype=bamboo&serno=";
    public static final String NEW_KEY_URL = "http://keys.vendor.example/keys/getkey/?keypw=KEY_PASSWORD&apptype=bamboo&kserno=";
    public static final String EMAILQUEUE_URL = "http://upload.mediahost.example/upload/email/";
    public static final String USERDATA_URL = "https://secure.mediahost.example/api/userdata/";
    public static final String TRANSITURL = "http://transit.vendor.example?fuseaction=transit.getstartcode&apikey=YOUR_API_KEY&macadd=";
    
    //General HTTP Connection Stuff
    public static final int HTTP_TIMEOUT = 5000;
    public static final int HTTP_READTIMEOUT = 5000;
    
    //How many times to attempt to upload a file
    public static final int HTTP_UPLOADATTEMPTS = 100;

    //Number of recent logs stored in memory
    public static final int RECENT_LOG_SIZE = 100;
    
    //If folder has been modified recently, how recent?
    public static final int CACHE_TIME = 15 * 60;
    
    //Products Photo Folder
    public static final String PRODUCTS_FOLDER = "Products/";
    
    
}
