package app.brand;

import android.content.Context;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.model.LoginResultModel;

import app.call.LoginManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * Region and brand flags together with the brand-specific texts and links.
 */
public class RegionBrandInfo {

    // ===================== Brand Flags =====================

    public static boolean isChina() {
        // Every brand flag in this block returns a constant, and among them only isDefaultDialer
        // returns true. So each composite check, gate and text getter below resolves to the
        // default-dialer outcome.
        return false;
    }

    public static boolean isAltPortPartner() {
        return false;
    }

    public static boolean isJapan() {
        return false;
    }

    public static boolean isSoftphonePartner() {
        return false;
    }

    public static boolean isBelgium() {
        return false;
    }

    public static boolean isVoicePartner() {
        return false;
    }

    public static boolean isSsgPartner() {
        return false;
    }

    public static boolean isContactPagePartner() {
        return false;
    }

    public static boolean isAustralia() {
        return false;
    }

    public static boolean isCallingPartner() {
        return false;
    }

    public static boolean isBrazil() {
        return false;
    }

    public static boolean isVoipTermsPartner() {
        return false;
    }

    public static boolean isFeedbackPartner() {
        return false;
    }

    public static boolean isSpecialEdition() {
        return false;
    }

    public static boolean isItaly() {
        return false;
    }

    public static boolean isSouthAfrica() {
        return false;
    }

    public static boolean isDefaultDialer() {
        return true;
    }

    public static boolean isCloudPbxPartner() {
        return false;
    }

    public static boolean isRestrictedRegion() {
        return false;
    }

    public static boolean isMobileHelpPartner() {
        return false;
    }

    public static boolean isCnDomain() {
        return false;
    }

    public static boolean isReservedBrand() {
        return false;
    }

    /**
     * The default-dialer brand shows the system splash screen (Android 12 on) at start-up.
     */
    public static boolean isSplashScreenEnabled() {
        return isDefaultDialer();
    }

    // ===================== Composite Flags =====================

    public static boolean isSomeOtherPartyBrand() {
        // Both terms return false, so this is currently false.
        return isCloudPbxPartner() || isSpecialEdition();
    }

    public static boolean isChinaLike() {
        // Both terms return false, so this is currently false.
        return isChina() || isAltPortPartner();
    }

    public static boolean isAnyNonDefaultRegion() {
        // The chain becomes true at the first true flag. Only isDefaultDialer, the last term, is
        // true, so every earlier flag is evaluated before the method returns true.
        return isChina() || isAltPortPartner() || isJapan() || isRestrictedRegion()
                || isBelgium() || isSoftphonePartner() || isSsgPartner() || isContactPagePartner()
                || isAustralia() || isCallingPartner() || isBrazil() || isFeedbackPartner()
                || isVoipTermsPartner() || isItaly() || isSouthAfrica() || isDefaultDialer();
    }

    /**
     * Not-Japan region check.
     */
    public static boolean isNotJapan() {
        return !isJapan();
    }

    public static boolean isSpecialTrial() {
        // The first three terms are false, and the result is true through isDefaultDialer.
        return isChina() || isCloudPbxPartner() || isBrazil() || isDefaultDialer();
    }

    public static boolean isChinaSouthAfricaOrDefaultDialer() {
        // True through isDefaultDialer, with the other two terms false.
        return isChina() || isSouthAfrica() || isDefaultDialer();
    }

    // ===================== Feature / Service Flags =====================

    public static boolean hasExtendedFeatures() {
        // Evaluates the listed flags in order until one is true. Only isDefaultDialer, the last
        // term, is, so the result is true.
        return isChina() || isJapan() || isBelgium() || isSoftphonePartner()
                || isSsgPartner() || isContactPagePartner() || isCloudPbxPartner() || isAustralia() || isCallingPartner() || isBrazil() || isVoicePartner()
                || isFeedbackPartner() || isMobileHelpPartner() || isItaly() || isDefaultDialer();
    }

    /**
     * For the two partner brands checked here the server type decides; all others may use the service.
     */
    public static boolean canUseService(LoginResultModel loginResultModel) {
        // The LoginManager check runs only for these two partner brands. With both flags false the
        // method returns true without touching LoginManager, and loginResultModel is not read.
        if (isAltPortPartner() || isCloudPbxPartner()) {
            return LoginManager.getInstance().isSupportedServerType(loginResultModel);
        }
        return true;
    }

    /**
     * True for the restricted region, or for the cloud PBX / softphone partners on an unsupported server.
     */
    public static boolean requiresUpgrade() {
        if (isRestrictedRegion()) {
            return true;
        }
        // The restricted region answers true before any server query. The query runs only when one
        // of the two partners is active, so with the current flags this returns false without
        // calling LoginManager.
        return (isCloudPbxPartner() || isSoftphonePartner()) && !LoginManager.getInstance().isSupportedServer();
    }

    /**
     * Returns true when none of the listed brands is active and the server's mode level is 1.
     */
    public static boolean isBasicMode(int modeLevelExt) {
        // With all listed flags false this reduces to modeLevelExt == 1, so for 0 or 2 it returns
        // false.
        return !isCloudPbxPartner() && !isRestrictedRegion() && !isBelgium() && !isSoftphonePartner() && !isCallingPartner() && modeLevelExt == 1;
    }

    /**
     * Returns true outside the restricted region when the mode level is 1 and the server mode is enabled.
     */
    public static boolean supportsModeLevel(int modeLevelExt) {
        // Unlike isBasicMode, this also asks LoginManager whether the server is supported. Because
        // the restricted-region flag is false, that query runs on every call where modeLevelExt is
        // 1.
        return !isRestrictedRegion() && modeLevelExt == 1 && LoginManager.getInstance().isSupportedServer();
    }

    // ===================== Branding Text =====================

    /**
     * Returns the copyright text string for the Settings screen.
     */
    public static String getCopyrightText() {
        Context context = App.getInstance().getAppContext();
        // The year is read on every call, even when the chosen branch uses a string without it.
        // Concatenation turns it into plain decimal text before it is passed as a format argument.
        int year = Calendar.getInstance(Locale.getDefault()).get(Calendar.YEAR);
        String yearString = year + "";
        // The first matching flag wins, so the order of this chain decides between brands.
        // Currently only isDefaultDialer matches, giving setting_copyright20 with yearString;
        // setting_copyright1 applies only when no flag holds.
        if (isCloudPbxPartner()) {
            return context.getResources().getString(R.string.setting_copyright2);
        } else if (isAltPortPartner()) {
            return context.getResources().getString(R.string.setting_copyright3, yearString);
        } else if (isSpecialEdition()) {
            return context.getResources().getString(R.string.setting_copyright4, yearString);
        } else if (isJapan()) {
            return context.getResources().getString(R.string.setting_copyright5);
        } else if (isRestrictedRegion()) {
            return context.getResources().getString(R.string.setting_copyright6);
        } else if (isBelgium()) {
            return context.getResources().getString(R.string.setting_copyright7);
        } else if (isSoftphonePartner()) {
            return context.getResources().getString(R.string.setting_copyright8);
        } else if (isSsgPartner()) {
            return context.getResources().getString(R.string.setting_copyright9, yearString);
        } else if (isContactPagePartner()) {
            return context.getResources().getString(R.string.setting_copyright10);
        } else if (isAustralia()) {
            return context.getResources().getString(R.string.setting_copyright11, yearString);
        } else if (isCallingPartner()) {
            return context.getResources().getString(R.string.setting_copyright12);
        } else if (isBrazil()) {
            return context.getResources().getString(R.string.setting_copyright13, yearString);
        } else if (isVoicePartner()) {
            return context.getResources().getString(R.string.setting_copyright14);
        } else if (isFeedbackPartner()) {
            return context.getResources().getString(R.string.setting_copyright15);
        } else if (isVoipTermsPartner()) {
            return context.getResources().getString(R.string.setting_copyright16);
        } else if (isMobileHelpPartner()) {
            return context.getResources().getString(R.string.setting_copyright17);
        } else if (isItaly()) {
            return context.getResources().getString(R.string.setting_copyright18);
        } else if (isSouthAfrica()) {
            return context.getResources().getString(R.string.setting_copyright19, yearString);
        } else if (isDefaultDialer()) {
            return context.getResources().getString(R.string.setting_copyright20, yearString);
        } else {
            return context.getResources().getString(R.string.setting_copyright1, yearString);
        }
    }

    // ===================== URL Getters =====================

    /**
     * Returns the default server port for the current region.
     */
    public static int getServerPort() {
        // Only the alternate-port partner uses 59111. Every other brand, including the current
        // default dialer, gets 8111.
        return isAltPortPartner() ? 59111 : 8111;
    }

    /**
     * Returns the trial URL for the current region and theme.
     */
    public static String getTrialUrl(Context context) {
        // Checks return at the first match, and the theme query is made only when no brand
        // matched. With the current flags the default-dialer address is returned regardless of
        // dark mode.
        if (isCloudPbxPartner()) {
            return "https://www.carrier-one.example/cloud-pbx/";
        }
        if (RegionBrandInfo.isBrazil()) {
            return "https://br.carrier-two.example/free-trial";
        }
        if (RegionBrandInfo.isDefaultDialer()) {
            return "https://carrier-three.example/trial";
        }
        // The domain flag picks between two site families, and each family then picks a dark or
        // normal variant from the current theme.
        if (RegionBrandInfo.isCnDomain()) {
            if (ScreenUtils.isDarkMode(context)) {
                return "https://www.vendor-cn.example/ippbx-free-trial-mobile?utm_source=app_desktop&utm_medium=login" + "?mode=dark&system=android";
            } else {
                return "https://www.vendor-cn.example/ippbx-free-trial-mobile/";
            }
        }
        if (ScreenUtils.isDarkMode(context)) {
            return "https://www.vendor.example/cloud-pbx-free-trial?utm_source=app_mobile&utm_medium=login"+"?mode=dark&system=android";
        } else {
            return "https://www.vendor.example/cloud-pbx-free-trial?utm_source=app_mobile&utm_medium=login/?mode=normal&system=android";
        }
    }

    /**
     * Returns the help URL for the current region and language/theme context.
     * Later brand checks take precedence over earlier ones.
     *
     * @param isChineseLanguage whether the current language is Chinese
     */
    public static String getHelpUrl(Context context, boolean isChineseLanguage) {
        String helpUrl;
        // Language and theme pick a base address first, and each brand check below may replace it.
        // Since none returns early and only isDefaultDialer is true, the default-dialer support
        // address is returned and the base choice is discarded.
        if (isChineseLanguage) {
            if (ScreenUtils.isDarkMode(context)) {
                helpUrl = "https://help.vendor.example/zh-cn/app_client_mobile/" + "?mode=dark&system=android&utm_source=product&utm_medium=app";
            } else {
                helpUrl = "https://help.vendor.example/zh-cn/app_client_mobile/" + "?mode=normal&system=android&utm_source=product&utm_medium=app";
            }
        } else {
            if (ScreenUtils.isDarkMode(context)) {
                helpUrl = "https://help.vendor.example/en/app_client_mobile/" + "?mode=dark&system=android&utm_source=product&utm_medium=app";
            } else {
                helpUrl = "https://help.vendor.example/en/app_client_mobile/" + "?mode=normal&system=android&utm_source=product&utm_medium=app";
            }
        }
        if (isJapan()) {
            helpUrl = "https://carrier-four.example/ring/help";
        }
        if (isBelgium()) {
            helpUrl = "https://www.carrier-five.example/support/hermes/faq";
        }
        if (isSoftphonePartner()) {
            helpUrl = "https://carrier-six.example/geo-softphone-support";
        }
        if (isSsgPartner()) {
            helpUrl = "https://carrier-seven.example/cloud-pbx-ssg#help";
        }
        if (isContactPagePartner()) {
            helpUrl = "https://www.carrier-eight.example/contact-us/";
        }
        if (isCloudPbxPartner()) {
            helpUrl = "https://www.carrier-one.example/contact-us/";
        }
        if (isAustralia()) {
            helpUrl = "https://support.carrier-nine.example";
        }
        if (RegionBrandInfo.isCallingPartner()) {
            helpUrl = "https://support.carrier-ten.example";
        }
        if (isBrazil()) {
            helpUrl = "https://br.carrier-two.example/help";
        }
        if (isVoicePartner()) {
            helpUrl = "https://voice.carrier-eleven.example/help?type=mobile";
        }
        if (isFeedbackPartner()) {
            helpUrl = "https://www.carrier-twelve.example/help-and-feedback";
        }
        if (isMobileHelpPartner()) {
            helpUrl = "https://www.carrier-thirteen.example/mobile/help";
        }
        if (isItaly()) {
            helpUrl = "https://help.carrier-fourteen.example/app/app-smartphone";
        }
        // As the last check, this brand overrides every other true flag above it.
        if (isDefaultDialer()) {
            helpUrl = "https://support.carrier-three.example";
        }
        return helpUrl;
    }

    /**
     * Returns the LCS expired message string based on the current region/brand.
     */
    public static String getLcsExpiredMessage(Context context) {
        // Resolved before branching, but only the generic message uses it; the two partner strings
        // take no argument.
        String appName = context.getString(com.tencent.bugly.R.string.app_name);
        if (isAltPortPartner()) {
            return context.getString(R.string.login_tip_lcs_expired_esi);
        } else if (isSoftphonePartner()) {
            return context.getString(R.string.login_tip_lcs_expired_geo);
        } else {
            // Reached for every brand except the two partners, which with the current flags means
            // on every call.
            return context.getString(R.string.login_tip_lcs_expired, appName);
        }
    }

    /**
     * Returns the LCS stopped message string based on the current region/brand.
     */
    public static String getLcsStoppedMessage(Context context) {
        String appName = context.getString(com.tencent.bugly.R.string.app_name);
        // Same branch order as getLcsExpiredMessage: alternate-port partner, then softphone
        // partner, then the generic text with the app name.
        if (isAltPortPartner()) {
            return context.getString(R.string.login_tip_lcs_stopped_esi);
        } else if (isSoftphonePartner()) {
            return context.getString(R.string.login_tip_lcs_stopped_geo);
        } else {
            return context.getString(R.string.login_tip_lcs_stopped, appName);
        }
    }

    /**
     * Returns the terms of service URL for the current region and theme.
     */
    public static String getTermsUrl(Context context) {
        String termsUrl;
        // Unlike getHelpUrl, this is an else-if chain, so the earliest matching flag wins. With
        // the current flags the default-dialer branch is taken and the theme is never queried.
        if (isCloudPbxPartner()) {
            termsUrl = "https://www.carrier-one.example/terms-of-service/";
        } else if (isJapan()) {
            termsUrl = " https://carrier-four.example/ring/terms";
        } else if (isSoftphonePartner()) {
            termsUrl = "https://carrier-six.example/cloud-terms-of-use";
        } else if (isSsgPartner()) {
            termsUrl = "https://www.carrier-seven.example/ssgplus-terms-of-service";
        } else if (isCallingPartner()) {
            termsUrl = "https://carrier-ten.example/terms-of-service";
        } else if (isVoicePartner()) {
            termsUrl = "https://voice.carrier-eleven.example/legal?type=tos";
        } else if (RegionBrandInfo.isVoipTermsPartner()) {
            termsUrl = "https://www.carrier-fifteen.example/terms/termsOfVOIPService";
        } else if (RegionBrandInfo.isSouthAfrica()) {
            termsUrl = "https://www.carrier-sixteen.example/legal/";
        } else if (isDefaultDialer()) {
            termsUrl = "https://carrier-three.example/terms";
        } else if (RegionBrandInfo.isCnDomain()) {
            if (ScreenUtils.isDarkMode(context)) {
                termsUrl = "https://www.vendor-cn.example/legal?utm_source=app_mobile&utm_medium=login" + "?mode=dark&system=android";
            } else {
                termsUrl = "https://www.vendor-cn.example/" + "legal/";
            }
        } else {
            if (ScreenUtils.isDarkMode(context)) {
                termsUrl = "https://www.vendor.example/terms-of-service-app?utm_source=app_mobile&utm_medium=login"+"?mode=dark&system=android";
            } else {
                termsUrl = "https://www.vendor.example/terms-of-service-app";
            }
        }
        return termsUrl;
    }

    // ===================== Composite / Special-Case Flags =====================

    public static boolean isPrivateCloudOnly() {
        // Returns isChina directly, so currently false.
        return isChina();
    }

    public static boolean isCoreRegion() {
        // True when none of the four listed brands is active, which is the current result.
        return !isCloudPbxPartner() && !isRestrictedRegion() && !isBelgium() && !isSoftphonePartner();
    }

    public static boolean isRestrictedPlan() {
        // True through isDefaultDialer; every other term is currently false.
        return isChina() || isJapan() || isCloudPbxPartner() || isSoftphonePartner() || isSsgPartner() || isCallingPartner() || isVoicePartner() || isVoipTermsPartner() || isSouthAfrica() || isDefaultDialer();
    }

    public static boolean isPrivateCloudFlavor() {
        // Same expression as isPrivateCloudOnly, so both currently return false.
        return isChina();
    }

}
