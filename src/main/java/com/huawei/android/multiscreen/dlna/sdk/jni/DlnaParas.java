package com.huawei.android.multiscreen.dlna.sdk.jni;

/**
 * DLNA参数常量.
 */
public final class DlnaParas {
    
    /**
     * Dlna-Log-Level.
     */
    public static final class DlnaLogLevelEn {
        /**
         * dlna invalid level.
         */
        public static final int DLNA_LOG_LEVEL_INVALID = -1;
        /**
         * dlna error level.
         */
        public static final int DLNA_LOG_LEVEL_ERROR = 0;
        /**
         * dlna info level.
         */
        public static final int DLNA_LOG_LEVEL_INFO = 1;
        /**
         * dlna trace level.
         */
        public static final int DLNA_LOG_LEVEL_TRACE = 2;
    }
    
    /**
     * 产品类型.
     */
    public static final class DlnaProductTypeEn {
        /**
         * invalid product.
         */
        public static final int DLNA_INVALID_PRODUCT = -1;
        /**
         * other product.
         */
        public static final int DLNA_OTHER_PRODUCT = 0;
        /**
         * huawei phone.
         */
        public static final int DLNA_HUAWEI_PHONE = 1;
        /**
         * huawei stb.
         */
        public static final int DLNA_HUAWEI_STB = 2;
        /**
         * huawei pad.
         */
        public static final int DLNA_HUAWEI_PAD = 3;
        /**
         * huawei other.
         */
        public static final int DLNA_HUAWEI_OTHER = 4;
        /**
         * dlna product type buut.
         */
        public static final int DLNA_PRODUCT_BUTT = 0xFFFFFFF;
    }
    
    /**
     * DLNA平台初始化模式.
     */
    public static final class DLNA_INIT_MODE {
        /**
         * invalid.
         */
        public static final int DLNA_INIT_MODE_INVALID = -1;
        /**
         * dms+dmr+dmp.
         */
        public static final int DLNA_INIT_MODE_DMS_DMR_DMP = 0x00;
        /**
         * dms+dmr.
         */
        public static final int DLNA_INIT_MODE_DMS_DMR = 0x01;
        /**
         * dms+dmp.
         */
        public static final int DLNA_INIT_MODE_DMS_DMP = 0x02;
        /**
         * dms.
         */
        public static final int DLNA_INIT_MODE_DMS = 0x03;
        /**
         * dmp.
         */
        public static final int DLNA_INIT_MODE_DMP = 0x04;
        /**
         * dmr.
         */
        public static final int DLNA_INIT_MODE_DMR = 0x05;
        /**
         * dmr+dmp.
         */
        public static final int DLNA_INIT_MODE_DMR_DMP = 0x06;
        /**
         * dms+dmc.
         */
        public static final int DLNA_INIT_MODE_DMS_DMC = 0x07;
        /**
         * buut 0xFFFF.
         */
        public static final int DLNA_INIT_MODE_BUTT = 0xFFFF;
    }
    
    /**
     * DLNA执行错误结果.
     */
    public static final class DLNA_ERROR_TYPE {
        /**
         * no error.
         */
        public static final int DANA_ERROR_NOERROR = 0x00;
    }
    
}
