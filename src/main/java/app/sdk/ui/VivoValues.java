/*
 * Looks up UI strings by field name through reflection on per-language holder classes. getString
 * picks a holder from the default locale's language code, falling back to English for any other
 * language, then reads the public static field named by the key. Adding a string therefore means
 * adding a field of that name to each holder; a key a holder lacks comes back as an empty string
 * instead of an error.
 */
package app.sdk.ui;

import app.sdk.util.Logger;

import java.lang.reflect.Field;
import java.util.Locale;

public class VivoValues {

    public static String getString(String key){
        // Only the language is used, so every region of a language maps to the same holder;
        // Indonesian is matched as "in", the legacy code Android's Locale reports for it.
        String languageName = Locale.getDefault().getLanguage();
        Field field;
        try {
            Class<?> valuesClass = languageName.equals("zh")? ZhValues.class
                    :languageName.equals("in")? InValues.class
                    :languageName.equals("th")? ThValues.class
                    :languageName.equals("hi")? HiValues.class
                    : EnValues.class;
            // getField sees public fields only; a key absent from the chosen holder throws
            // NoSuchFieldException even if another holder has it.
            field = valuesClass.getField(key);
            // A null receiver is enough because every field read here is static.
            return field.get(null).toString();
        } catch (NoSuchFieldException e) {
            Logger.e("VivoValues", "getString e = " + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.e("VivoValues", "getString e = " + e.getMessage());
            e.printStackTrace();
        }
        // Any lookup failure ends here, e.g. getString("missing_key") logs the error and returns
        // "".
        return "";
    }



    /**
     * Used when the language is "zh". The fields are public and not final, so assigning one
     * changes that text for every later lookup.
     */
    public static class ZhValues {
        public static String vivo_common_loading_text = "正在加载...";
        public static String vivo_service_plugin_install_error = "安装失败，错误码：";
        public static String vivo_service_plugin_install_sure = "安装";
        public static String vivo_service_plugin_install_cancle = "取消";
        public static String vivo_service_plugin_install_title = "安装支付服务";
        public static String vivo_service_plugin_install_message = "登录和支付需要安装支付服务，是否现在安装？";
        public static String vivo_service_plugin_install_tips = "安装包已随应用提供，无需下载";
        public static String vivo_permission_access_storage_toast = "请允许存储权限后再安装支付服务";
    }

    /**
     * Fallback for every language other than the four matched above.
     */
    public static class EnValues {
        public static String vivo_common_loading_text = "Loading...";
        public static String vivo_service_plugin_install_error = "Installation failed, error code: ";
        public static String vivo_service_plugin_install_sure = "Install";
        public static String vivo_service_plugin_install_cancle = "Cancel";
        public static String vivo_service_plugin_install_title = "Install payment service";
        public static String vivo_service_plugin_install_message = "Login and payment need the payment service. Install it now?";
        public static String vivo_service_plugin_install_tips = "The installer comes with this app; nothing is downloaded.";
        public static String vivo_permission_access_storage_toast = "Please allow storage access to install the payment service.";
    }

    /**
     * Used when the language is "in".
     */
    public static class InValues {
        public static String vivo_common_loading_text = "Memuat...";
        public static String vivo_service_plugin_install_error = "Pemasangan gagal, kode kesalahan: ";
        public static String vivo_service_plugin_install_sure = "Pasang";
        public static String vivo_service_plugin_install_cancle = "Batal";
        public static String vivo_service_plugin_install_title = "Pasang layanan pembayaran";
        public static String vivo_service_plugin_install_message = "Login dan pembayaran memerlukan layanan pembayaran. Pasang sekarang?";
        public static String vivo_service_plugin_install_tips = "Pemasang sudah disertakan dalam aplikasi ini; tidak ada yang diunduh.";
        public static String vivo_permission_access_storage_toast = "Izinkan akses penyimpanan untuk memasang layanan pembayaran.";
    }

    /**
     * Used when the language is "th".
     */
    public static class ThValues {
        public static String vivo_common_loading_text = "กำลังโหลด...";
        public static String vivo_service_plugin_install_error = "ติดตั้งไม่สำเร็จ รหัสข้อผิดพลาด: ";
        public static String vivo_service_plugin_install_sure = "ติดตั้ง";
        public static String vivo_service_plugin_install_cancle = "ยกเลิก";
        public static String vivo_service_plugin_install_title = "ติดตั้งบริการชำระเงิน";
        public static String vivo_service_plugin_install_message = "การเข้าสู่ระบบและการชำระเงินต้องใช้บริการชำระเงิน ติดตั้งตอนนี้หรือไม่?";
        public static String vivo_service_plugin_install_tips = "ตัวติดตั้งมาพร้อมกับแอปนี้ ไม่ต้องดาวน์โหลด";
        public static String vivo_permission_access_storage_toast = "โปรดอนุญาตการเข้าถึงพื้นที่จัดเก็บเพื่อติดตั้งบริการชำระเงิน";
    }

    /**
     * Used when the language is "hi".
     */
    public static class HiValues {
        public static String vivo_common_loading_text = "लोड हो रहा है...";
        public static String vivo_service_plugin_install_error = "इंस्टॉल विफल, त्रुटि कोड: ";
        public static String vivo_service_plugin_install_sure = "इंस्टॉल करें";
        public static String vivo_service_plugin_install_cancle = "रद्द करें";
        public static String vivo_service_plugin_install_title = "भुगतान सेवा इंस्टॉल करें";
        public static String vivo_service_plugin_install_message = "लॉगिन और भुगतान के लिए भुगतान सेवा आवश्यक है। क्या अभी इंस्टॉल करें?";
        public static String vivo_service_plugin_install_tips = "इंस्टॉलर इस ऐप के साथ आता है; कुछ भी डाउनलोड नहीं होता।";
        public static String vivo_permission_access_storage_toast = "भुगतान सेवा इंस्टॉल करने के लिए कृपया स्टोरेज की अनुमति दें।";
    }

}
