/*
 * Application entry point that sets up process-wide helpers once in onCreate and exposes them
 * through static fields: the xUtils database and bitmap helpers, three avatar display presets,
 * shared date formats and the current user. It also keeps a static list of open activities.
 * addActivity prunes dead activities before appending, and delActivity finishes all of them. These
 * statics stay null until onCreate has run.
 */
package com.evtetix.duoya;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;

import com.evtetix.duoya.comm.App.exceptions.CrashHandler;
import com.evtetix.duoya.em.EmApplication;
import com.evtetix.duoya.entity.SysUserInfo;
import com.evtetix.lib.util.HPreferences;
import com.evtetix.lib.util.HToastUtil;
import com.evtetix.lib.util.NetUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.welnevan.lib.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MainApplication extends EmApplication {
    static MainApplication instance;
    public static DbUtils dbUtils;
    public static BitmapUtils bitmapUtils;

    public static SysUserInfo currUser;// 当前登录用户
    public static String currUserCode;
    public static SimpleDateFormat SDF_yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat SDF_MMddHHmm = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Stays null until onCreate creates it. Until then addActivity ignores its argument and
     * delActivity does nothing.
     */
    private static ArrayList<Activity> activityList = null;

    public static void addActivity(Activity activity) {
        if (activityList != null && activityList != null) {
            // Walks backward so that removing index i does not shift entries that still need
            // checking.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                Activity a = activityList.get(i);
                // Drops activities that are null or finishing, and, on API 17 and up where
                // isDestroyed exists, destroyed ones. After this loop the list holds only live
                // activities.
                if (a == null || a.isFinishing()
                        || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && a.isDestroyed())) {
                    activityList.remove(i);
                }
            }
            // There is no duplicate check, so adding the same activity twice keeps two entries.
            activityList.add(activity);
        }
    }

    /**
     * Finishes every tracked activity and then empties the list.
     */
    public static void delActivity() {
        if (activityList != null && activityList.size() > 0) {
            for (int i = 0; i < activityList.size(); i++) {
                // finish() only asks the activity to close; the reference stays in the list until
                // clear() drops every entry.
                if (activityList.get(i) != null) {
                    activityList.get(i).finish();
                }
            }
            activityList.clear();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        /**
         * 崩溃日志管理
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        activityList = new ArrayList<>();
        /**
         * 数据库操作——xutils
         */
        initXUtils();
        initXUtils3();
        /**
         * 日志输出配置
         */
        LogUtil.initValue(true, true, true, "acmesoft/duoya/logs", true, 7);
        NetUtil.init(this);
        com.evtetix.lib.util.LogUtil.CToastUtil.init(getApplicationContext());
        HToastUtil.init(this);
        com.welnevan.lib.util.ToastUtil.init(this);
        HPreferences.init(this);
        /**
         * 图片管理
         */
        initImageLoader();
    }

    private void initXUtils3() {
    }

    private void initXUtils() {
        /**
         * 数据库操作——xutils
         */
        dbUtils = DbUtils.create(getApplicationContext(), "acmesoft_duo_ya", 0, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            }
        });
        /**
         * 图片管理
         */
        bitmapUtils = new BitmapUtils(getApplicationContext());
        // 加载时的显示图片
        bitmapUtils.configDefaultLoadingImage(R.mipmap.user_avatar_def);
        // 加载失败显示图片
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.user_avatar_def);
        // RGB_565 uses two bytes per pixel instead of four, which halves bitmap memory but drops
        // alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configMemoryCacheEnabled(true);
        bitmapUtils.configDiskCacheEnabled(true);
        // Caps decoded bitmaps at the screen size divided by 3. For example, a 1080x1920 screen
        // gives 360x640.
        bitmapUtils.configDefaultBitmapMaxSize(BitmapCommonUtils.getScreenSize(getApplicationContext()).scaleDown(3));

    }

    private void initException() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    /**
     * Returns the instance stored in onCreate, or null if called before it.
     */
    public static MainApplication getApplication() {
        return instance;
    }

    /**
     * 配置图片管理器
     */
    public static DisplayImageOptions optionsSquare;
    public static DisplayImageOptions optionsRounded;
    public static DisplayImageOptions optionsCircle;

    /**
     * Builds three avatar presets that differ only in the corner radius passed to
     * RoundedBitmapDisplayer: 1, 10 and 100. It then configures the global ImageLoader and
     * initialises it. All three presets show the default avatar while loading, for an empty URI
     * and on failure, and all cache in memory and on disk.
     */
    private void initImageLoader() {
        /**
         * 方形头像
         */
        optionsSquare = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.user_avatar_def)
                .showImageForEmptyUri(R.mipmap.user_avatar_def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.user_avatar_def) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(1))
                // 是否设置为圆角，弧度为多少
                .build();// 构建完成

        /**
         * 圆角头像
         */
        optionsRounded = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.user_avatar_def)
                .showImageForEmptyUri(R.mipmap.user_avatar_def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.user_avatar_def) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(10))
                // 是否设置为圆角，弧度为多少
                .build();// 构建完成

        /**
         * 圆形头像
         */
        optionsCircle = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.user_avatar_def)
                .showImageForEmptyUri(R.mipmap.user_avatar_def) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.user_avatar_def) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new RoundedBitmapDisplayer(100))
                // 是否设置为圆角，弧度为多少
                .build();// 构建完成

        // The builder's settings take effect only when build() is passed to init at the end.
        // ImageLoader must be initialised this way before any image is displayed through it.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.memoryCacheExtraOptions(480, 800); // max width, max height，
        // 即保存的每个缓存文件的最大长宽
        config.threadPriority(2);

        // Keeps one decoded size per image URI in memory, rather than one per target view size.
        config.denyCacheImageMultipleSizesInMemory();
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        // 缓存容量

        config.memoryCacheSize(5 * 1024 * 1024); // 内存缓存的最大值
        config.memoryCacheSizePercentage(13); // 设置图片内存缓存占用百分比
        // Disk cache files are named by the MD5 hash of the image URI, which gives fixed-length
        // names.
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());

        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb sd卡(本地)缓存的最大值
        // LIFO runs the newest queued load first, so images requested most recently appear before
        // older pending ones.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        // 初始化ImageLoader
        ImageLoader.getInstance().init(config.build());
    }
}
