package com.jaltalin.linkus.utils.agent;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What AgentActivity starts for a result on another screen's behalf: the intent, the request code
 * handed back in the AgentEvent, and whether the intent's component is resolved in the app's own
 * package (explicit).
 */
public class Agent implements Parcelable {
    private final Intent intent;
    private final int requestCode;
    private final boolean explicit;

    public Agent(Intent intent, int requestCode, boolean explicit) {
        this.intent = intent;
        this.requestCode = requestCode;
        this.explicit = explicit;
    }

    protected Agent(Parcel in) {
        intent = in.readParcelable(Intent.class.getClassLoader());
        requestCode = in.readInt();
        explicit = in.readByte() != 0;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public boolean isExplicit() {
        return explicit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(intent, flags);
        dest.writeInt(requestCode);
        dest.writeByte((byte) (explicit ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Agent> CREATOR = new Creator<Agent>() {
        @Override
        public Agent createFromParcel(Parcel in) {
            return new Agent(in);
        }

        @Override
        public Agent[] newArray(int size) {
            return new Agent[size];
        }
    };
}
