package app.brand;

import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import cloud.aioc.defaultdialer.R;

import com.jaltalin.linkus.libs.widget.alphalistview.AlphaHelper;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaIndex;
import com.jaltalin.linkus.libs.widget.alphalistview.AlphaListItem;
import com.jaltalin.linkus.model.ContactsModel;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ExternalModel;
import com.jaltalin.linkus.model.MobileContactModel;

import java.util.List;

import settings.SettingsManager;

/**
 * Labels of number types and the list rows of matched call-log numbers.
 * <p>
 * Number types: {@link #TYPE_EXTENSION} an extension's number, {@link #TYPE_EXTENSION_MOBILE} an
 * extension's mobile number; any other value is a phone-contact number type, one of
 * ContactsContract's Phone.TYPE_* values (an unknown one reads as a custom number).
 */
public final class CallTypeFormatter {

    private static final int TYPE_EXTENSION = 1000;
    private static final int TYPE_EXTENSION_MOBILE = 1001;

    private CallTypeFormatter() {
    }

    /** The label of a number type, as a string resource. */
    @StringRes
    public static int getTypeLabel(int type) {
        if (type == TYPE_EXTENSION) {
            return R.string.managers_number_extension;
        }
        if (type == TYPE_EXTENSION_MOBILE) {
            return R.string.managers_number_mobile;
        }
        return ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getTypeText(int type) {
        return getTypeLabel(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getTypeResId(int type) {
        return getTypeLabel(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getTypeLabelRes(int type) {
        return getTypeLabel(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getTypeNameRes(int type) {
        return getTypeLabel(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getLabel(int type) {
        return getTypeLabel(type);
    }

    /** Same as {@link #getTypeLabel(int)}. */
    @StringRes
    public static int getLabelRes(int type) {
        return getTypeLabel(type);
    }

    /**
     * An extension's own number is dialled inside the PBX, so it takes no outbound route.
     */
    public static boolean isRouteDisabled(int type) {
        return type == TYPE_EXTENSION;
    }

    /** Same as {@link #isRouteDisabled(int)}. */
    public static boolean isRouteHidden(int type) {
        return isRouteDisabled(type);
    }

    /**
     * The call-log row of {@code number} matched to {@code contact} (an ExtensionModel,
     * MobileContactModel or ContactsModel from AppManager.searchContact): name, sort letter,
     * number, number type and the contact as data. An extension matched only by its caller ID
     * shows the extension's own number and holds an ExternalModel, since the number dialled is
     * not one of the extension's. Null for no contact, an ExternalModel (the caller then uses the
     * CDR's name) or a contact that has not got the number.
     */
    public static AlphaListItem createSortModel(Object contact, String number, boolean isCallOut) {
        if (contact == null || TextUtils.isEmpty(number)) {
            return null;
        }
        if (contact instanceof ExtensionModel) {
            return fromExtension((ExtensionModel) contact, number);
        }
        if (contact instanceof MobileContactModel) {
            return fromMobileContact((MobileContactModel) contact, number);
        }
        if (contact instanceof ContactsModel) {
            List<AlphaListItem> items = SettingsManager.getInstance().toSortModels((ContactsModel) contact, false);
            for (AlphaListItem item : items) {
                if (number.equalsIgnoreCase(item.getNumber())) {
                    return item;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static AlphaListItem fromExtension(ExtensionModel extension, String number) {
        AlphaListItem item = new AlphaListItem();
        item.setName(extension.getName());
        AlphaIndex index = extension.getPinyinModel();
        item.setAlphaIndex(index != null ? index : AlphaHelper.getInstance().parse(extension.getName()));
        item.setSortLetter(extension.getSortLetters());
        if (extension.isCallerIdMatch()) {
            item.setNumber(extension.getExtension());
            item.setType(TYPE_EXTENSION);
            item.setData(new ExternalModel(extension.getExtension(), extension.getName()));
        } else if (!TextUtils.isEmpty(extension.getMobile()) && number.equals(extension.getMobile())
                && !number.equals(extension.getExtension())) {
            item.setNumber(extension.getMobile());
            item.setType(TYPE_EXTENSION_MOBILE);
            item.setData(extension);
        } else {
            item.setNumber(extension.getExtension());
            item.setType(TYPE_EXTENSION);
            item.setData(extension);
        }
        item.setNumberType(item.getType());
        return item;
    }

    @SuppressWarnings("unchecked")
    private static AlphaListItem fromMobileContact(MobileContactModel contact, String number) {
        String[] numbers = contact.getNumberStrArray();
        int[] types = contact.getNumberKeyArray();
        for (int i = 0; i < numbers.length && i < types.length; i++) {
            if (number.equals(numbers[i])) {
                AlphaIndex index = contact.getPinyinModel();
                AlphaListItem item = new AlphaListItem();
                item.setName(contact.getName());
                item.setAlphaIndex(index);
                item.setSortLetter(contact.getSortLetters() != null ? contact.getSortLetters() : index.getSortLetter());
                item.setNumber(numbers[i]);
                item.setType(types[i]);
                item.setNumberType(types[i]);
                item.setData(contact);
                return item;
            }
        }
        return null;
    }
}
