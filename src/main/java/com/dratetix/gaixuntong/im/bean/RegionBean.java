package com.dratetix.gaixuntong.im.bean;

import java.io.Serializable;

/**
 * A province, city or area of the region picker; the wheels show its name.
 */
public class RegionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int regionId;
	private String regionName;

	public int getRegionId() {
		return regionId;
	}

	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	@Override
	public String toString() {
		return regionName;
	}
}
