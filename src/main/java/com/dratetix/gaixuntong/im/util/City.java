package com.dratetix.gaixuntong.im.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的地区（省、市、区）, handed back as the Parcelable extra "city" by the region pickers
 * (PersonInfoActivity request codes 11 and 12).
 */
public class City implements Parcelable {

	private String province;
	private String city;
	private String district;

	private City(Parcel in) {
		province = in.readString();
		city = in.readString();
		district = in.readString();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(district);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
