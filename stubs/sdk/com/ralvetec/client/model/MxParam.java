/*
 * Stand-in for the data-import SDK's task parameters (the SDK's task page talks to a server that
 * can't be had here): the values the bridge sets, carried as a Parcelable.
 */
package com.ralvetec.client.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class MxParam implements Parcelable {

  private final Bundle values;

  public MxParam() {
    values = new Bundle();
  }

  private MxParam(Parcel in) {
    values = in.readBundle(MxParam.class.getClassLoader());
  }

  public void setUserId(String userId) { values.putString("userId", userId); }

  public void setApiKey(String apiKey) { values.putString("apiKey", apiKey); }

  public void setFunction(String function) { values.putString("function", function); }

  public String getFunction() { return values.getString("function"); }

  public void setBannerBgColor(String color) { values.putString("bannerBgColor", color); }

  public void setBannerTxtColor(String color) { values.putString("bannerTxtColor", color); }

  public void setThemeColor(String color) { values.putString("themeColor", color); }

  public void setLoginVersion(String version) { values.putString("loginVersion", version); }

  public void setLoginType(String type) { values.putString("loginType", type); }

  public void setItemCode(String code) { values.putString("itemCode", code); }

  public void setItemType(String type) { values.putString("itemType", type); }

  public void setExtendParams(HashMap<String, String> params) { values.putSerializable("extendParams", params); }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeBundle(values);
  }

  public static final Creator<MxParam> CREATOR = new Creator<MxParam>() {
    @Override
    public MxParam createFromParcel(Parcel in) {
      return new MxParam(in);
    }

    @Override
    public MxParam[] newArray(int size) {
      return new MxParam[size];
    }
  };
}
