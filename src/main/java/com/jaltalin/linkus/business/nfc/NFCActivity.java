/*
 * Entry screen for reading NFC tags. A tag can arrive in the launch intent, handled in findView,
 * or later through onNewIntent. Either way it goes through handleNfcIntent, which connects to the
 * MifareUltralight tag, authenticates, reads NFCData and passes the outcome to NFCBottomFragment
 * through showBottomFragment. The Next button opens the same sheet in its initial state when NFC
 * is on, or offers the NFC settings when it is off. showBottomFragment reuses a visible sheet and
 * delivers the data one second later.
 */
package com.jaltalin.linkus.business.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import app.brand.RegionBrandInfo;

import cloud.aioc.defaultdialer.R;

import com.alibaba.fastjson.JSON;
import com.jaltalin.linkus.libs.base.BaseNFCActivity;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.IntentUtils;
import com.jaltalin.linkus.libs.utils.ScreenUtils;

import java.io.IOException;
import java.util.Arrays;

import log.Logger;

import nfc.NFCData;
import nfc.NFCWriter;

/*
 * @Description: nfc 导航页
 */
public class NFCActivity extends BaseNFCActivity {
    private NFCBottomFragment bottomFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, NFCActivity.class);
        context.startActivity(intent);
    }

    public NFCActivity() {
        super(R.layout.activity_nfc, R.string.nfc_title);
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void findView() {
        // Handling the launch intent here means a tag that started the activity is processed on
        // creation, while tags scanned afterwards come through onNewIntent.
        handleNfcIntent(getIntent());
        findViewById(R.id.btnNext).setOnClickListener(view -> {
            if (NFCWriter.isNfcEnabled(activity)) {  // 打开了nfc
                // Passing isInit as true makes the sheet's setData return early, so it only shows
                // its prompt and starts no read result flow.
                showBottomFragment(null, true);
            } else {  // 没有打开nfc
                DialogUtils.showDialog(activity, R.string.public_tip, R.string.nfc_open_tip, R.string.public_ok, this::openNfcSettings, true);
            }
        });

        String desc;
        String phoneName = RegionBrandInfo.isPrivateCloudOnly()?"ExampleCorp":getString(com.tencent.bugly.R.string.app_name);
        // Tablets use the tip without a device name argument, while phones fill phoneName into the
        // format string.
        if(ScreenUtils.isTablet()){
            desc  = getString(R.string.nfc_close_tip);
        }else{
            desc  = getString(R.string.nfc_close_tip,phoneName);
        }
        ((TextView)findViewById(R.id.tvDesc)).setText(desc);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNfcIntent(intent);
    }

    /**
     * 处理nfc数据
     */
    public void handleNfcIntent(Intent intent) {
        // Only MifareUltralight tags are read, and any other tag type shows the read-failed toast.
        // A failed password check, invalid data or a read exception opens the sheet with null
        // data, which then shows failure. The tag is always closed in finally.
        if (intent == null) return;
        Tag tag = IntentUtils.getParcelableExtra(intent, NfcAdapter.EXTRA_TAG, Tag.class);
        if (tag == null) return;

        String[] techList = tag.getTechList();
        // The tech list is matched as joined text, so any tech entry whose class name contains
        // that word passes this check.
        if (Arrays.toString(techList).contains("MifareUltralight")) {
            MifareUltralight mifareUltralight = MifareUltralight.get(tag);
            try {
                mifareUltralight.connect();
                // If connect returns but isConnected is false, no sheet is shown, and only the
                // close in finally runs.
                if (mifareUltralight.isConnected()) {
                    Logger.info("开始读nfc数据");

                    if (NFCWriter.authenticate(mifareUltralight)) {
                        NFCData nfcData = NFCWriter.readData(mifareUltralight, NFCActivity::logProgress);
                        Logger.info("当前nfc信息：%s", JSON.toJSONString(nfcData));

                        // Data that fails isValid is treated like a failed read: null is passed,
                        // so the sheet shows the failure state.
                        if (nfcData.isValid()) {
                            showBottomFragment(nfcData, false);
                        } else {
                            showBottomFragment(null, false);
                        }
                    } else {  // 密码校验失败
                        Logger.info("密码校验失败1");
                        showBottomFragment(null, false);
                    }
                }
            } catch (Exception e) {
                Logger.error("gtd readMifareUltralightTag:%s", e.toString());
                showBottomFragment(null, false);
            } finally {
                try {
                    mifareUltralight.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(R.string.nfc_read_failed_tip);
        }
    }

    /**
     * Progress callback for readData that only logs the reported value.
     */
    private static void logProgress(int p) {
        Logger.debug("read doProgressChange %d", p);
    }


    /**
     * The signature matches a dialog click listener so that it can be passed as a method reference
     * to DialogUtils.showDialog.
     */
    private void openNfcSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
    }

    private void showBottomFragment(NFCData nfcData, boolean isInit) {
        // A new sheet is created only when none exists or the current one is not visible, so a
        // second tag read while the sheet is open updates the same instance.
        if (bottomFragment == null || !bottomFragment.isVisible()) {
            bottomFragment = NFCBottomFragment.newInstance();
            bottomFragment.show(getSupportFragmentManager(), "");
        }
        // The one-second delay gives a newly shown dialog time to run onCreateView, because
        // setData goes on to touch views that are assigned there.
        new Handler().postDelayed(() ->
                setBottomFragmentData(nfcData, isInit), 1000);

    }

    /**
     * This reads the bottomFragment field when the delay ends, so if another call replaced the
     * sheet in the meantime, the newest sheet receives the data.
     */
    private void setBottomFragmentData(NFCData nfcData,boolean isInit) {
        bottomFragment.setData(nfcData,isInit);
    }
}
