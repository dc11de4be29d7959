package com.rentario.worker.model;

/**
 * Mutable address parts; level starts at 0, and nothing here ties it to which name fields are set.
 */
public class Region {

	private String province, city, street, district;
	private int level;
	
	public String getProvince() {
		return province;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setProvince(String province) {
		this.province = province;
	}

    public String getDistrict()
    {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}

	public int getLevel() {
		return level;
	}
	
	public void setStreet(String street) {
		this.street = street;
	}
	public String getStreet() {
		return street;
	}
}
