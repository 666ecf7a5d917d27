/*
 * Models one property listing parsed from JSON, with each field bound to its JSON key by
 * @SerializedName and read back through getters; apart from the parcel constructor, nothing here
 * sets a field after parsing. The three array getters return an empty array in place of null, so
 * callers can loop without checks. To pass a listing between Android components, writeToParcel
 * flattens every field in a fixed order, and the protected constructor, reached through CREATOR,
 * reads them back in that same order. Nullable Dates travel as epoch milliseconds, with -1
 * standing for null.
 */
package com.vellavex.snapp_android_baseapp.models;

import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import org.parceler.Parcel;

@Parcel
public class Listing implements Parcelable {

	@SerializedName("id")
	private int id;

    /**
     * The JSON key full_baths fills baths, and partial baths are kept apart in partialBaths, so a
     * listing with 2 full baths and 1 partial bath reports getBaths() as 2, not 3.
     */
    @SerializedName("full_baths")
    private int baths;

    @SerializedName("partial_baths")
    private int partialBaths;

    @SerializedName("bedrooms")
    private int beds;

	@SerializedName("address")
	private String address;

	@SerializedName("state")
	private String state;

	@SerializedName("city")
	private String city;

	@SerializedName("zipcode")
	private String zipcode;

    @SerializedName("county")
    private String county;

	@SerializedName("price")
	private double price;

	@SerializedName("mls_number")
	private String mlsNumber;

	@SerializedName("description")
	private String description;

	/**
	 * Filled from the min_sq_ft key, so getSqFt returns whatever minimum the server sent; acres
	 * likewise comes from min_acres.
	 */
	@SerializedName("min_sq_ft")
	private double sqFt;

    @SerializedName("min_acres")
    private double acres;

    @SerializedName("property_type")
    private String propertyType;

    @SerializedName("property_subtype")
    private String propertySubtype;

    @SerializedName("status")
    private String status;

    @SerializedName("zoning")
    private String zoning;

	/**
	 * Boxed Double, unlike price, so a listing without coordinates keeps null rather than 0.0;
	 * writeValue and readValue carry that null through a parcel.
	 */
	@SerializedName("lng")
	private Double lng;

	@SerializedName("lat")
	private Double lat;

	/**
	 * Left null when the JSON lacks images; getImages hides that from callers.
	 */
	@SerializedName("images")
	private String[] images;

    /**
     * Nullable; when parcelled, each Date becomes its getTime() value, or -1 if it is null.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("updated_at")
    private Date updatedAt;

    @SerializedName("simple_property_type")
    private String simplePropertyType;

    @SerializedName("url")
    private String url;

    @SerializedName("agent_name")
    private String agentName;

    @SerializedName("office_name")
    private String officeName;

    @SerializedName("brokers_open_start_at")
    private Date brokersOpenStartAt;

    @SerializedName("brokers_open_end_at")
    private Date brokersOpenEndAt;

    @SerializedName("attending_update")
    private String[] attendingUpdate;

    @SerializedName("saved_search_update")
    private String[] savedSearchUpdate;

    /**
     * A missing food_offered key leaves this primitive false.
     */
    @SerializedName("food_offered")
    private boolean foodOffered;

    @SerializedName("menu")
    private String menu;

    @SerializedName("sponsored_by")
    private String sponsoredBy;

    @SerializedName("gift")
    private String gift;

    @SerializedName("user_id")
    private int userId;

	public Listing() { }

	public int getId() {
		return id;
	}

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public double getPrice() {
		return price;
	}

    public int getBaths() {
        return baths;
    }

    public int getPartialBaths() {
        return partialBaths;
    }

    public int getBeds() {
        return beds;
    }

	public double getSqFt() {
		return sqFt;
	}

	public String[] getImages() {
        // Returns a new empty array when the field is null; otherwise it returns the field itself,
        // so changing an element of the result changes this listing.
        return images == null ? new String[0] : images;
	}

    public String getDescription() {
        return description;
    }

    public String getMlsNumber() {
        return mlsNumber;
    }

    public String getUrl() {
        return url;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public Date getBrokersOpenStartAt() {
        return brokersOpenStartAt;
    }

    public Date getBrokersOpenEndAt() {
        return brokersOpenEndAt;
    }

    public String getStatus() {
        return status;
    }

    public String[] getSavedSearchUpdate() {
        return savedSearchUpdate == null ? new String[0] : savedSearchUpdate;
    }

    public String[] getAttendingUpdate() {
        return attendingUpdate == null ? new String[0] : attendingUpdate;
    }

    public boolean getFoodOffered() {
        return foodOffered;
    }

    public String getSponsoredBy() {
        return sponsoredBy;
    }

    public String getMenu() {
        return menu;
    }

    public String getGift() {
        return gift;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Only the exact lowercase string "expired" counts. The match is case-sensitive, and a listing
     * without a status is not expired.
     */
    public boolean isExpired() {
        return "expired".equals(status);
    }

	/**
	 * Zero because no field holds a file descriptor.
	 */
	@Override public int describeContents() { return 0; }

	/**
	 * Parcel data is positional, with no field names, so this write order must match the reads in
	 * the protected constructor one for one; adding, removing or reordering a field here without
	 * the same change there shifts every later value.
	 */
	@Override public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeInt(this.baths);
		dest.writeInt(this.partialBaths);
		dest.writeInt(this.beds);
		dest.writeString(this.address);
		dest.writeString(this.state);
		dest.writeString(this.city);
		dest.writeString(this.zipcode);
		dest.writeString(this.county);
		dest.writeDouble(this.price);
        dest.writeString(this.mlsNumber);
        dest.writeString(this.description);
        dest.writeDouble(this.sqFt);
        dest.writeDouble(this.acres);
        dest.writeString(this.propertyType);
        dest.writeString(this.propertySubtype);
        dest.writeString(this.status);
        dest.writeString(this.zoning);
		dest.writeValue(this.lng);
		dest.writeValue(this.lat);
		// writeStringArray accepts null and createStringArray returns null for it, so a null
		// images field is still null after the round trip.
		dest.writeStringArray(this.images);
        // A createdAt of 1500 ms is written as 1500 and read back as new Date(1500), while null is
        // written as -1 and read back as null.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1L);
        dest.writeString(this.simplePropertyType);
        dest.writeString(this.url);
        dest.writeString(this.agentName);
        dest.writeString(this.officeName);
        dest.writeLong(brokersOpenStartAt != null ? brokersOpenStartAt.getTime() : -1L);
        dest.writeLong(brokersOpenEndAt != null ? brokersOpenEndAt.getTime() : -1L);
        dest.writeStringArray(attendingUpdate);
        dest.writeStringArray(savedSearchUpdate);
        // true goes out as byte 1 and false as 0; the reader treats any nonzero byte as true.
        dest.writeByte(foodOffered ? (byte) 1 : (byte) 0);
        dest.writeString(this.menu);
        dest.writeString(this.sponsoredBy);
        dest.writeString(this.gift);
        dest.writeInt(this.userId);
	}

	/**
	 * Called by CREATOR to rebuild a Listing, reading the fields in exactly the order
	 * writeToParcel wrote them.
	 */
	protected Listing(android.os.Parcel in) {
		this.id = in.readInt();
		this.baths = in.readInt();
		this.partialBaths = in.readInt();
		this.beds = in.readInt();
		this.address = in.readString();
        this.state = in.readString();
		this.city = in.readString();
		this.zipcode = in.readString();
		this.county = in.readString();
		this.price = in.readDouble();
        this.mlsNumber = in.readString();
        this.description = in.readString();
        this.sqFt = in.readDouble();
        this.acres = in.readDouble();
        this.propertyType = in.readString();
        this.propertySubtype = in.readString();
        this.status = in.readString();
        this.zoning = in.readString();
		// readValue returns Object, so the result is cast back to Double; the value is either a
		// boxed Double or null.
		this.lng = (Double) in.readValue(Double.class.getClassLoader());
		this.lat = (Double) in.readValue(Double.class.getClassLoader());
		this.images = in.createStringArray();
        long tmpCreatedAt = in.readLong();
        // Turns the -1 sentinel back into null; any other value becomes a Date with that many
        // epoch milliseconds.
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.simplePropertyType = in.readString();
        this.url = in.readString();
        this.agentName = in.readString();
        this.officeName = in.readString();
        long tmpBrokersOpenStartAt = in.readLong();
        this.brokersOpenStartAt = tmpBrokersOpenStartAt == -1 ? null : new Date(tmpBrokersOpenStartAt);
        long tmpBrokersOpenEndAt = in.readLong();
        this.brokersOpenEndAt = tmpBrokersOpenEndAt == -1 ? null : new Date(tmpBrokersOpenEndAt);
        this.attendingUpdate = in.createStringArray();
        this.savedSearchUpdate = in.createStringArray();
        this.foodOffered = in.readByte() != 0;
        this.menu = in.readString();
        this.sponsoredBy = in.readString();
        this.gift = in.readString();
        this.userId = in.readInt();
	}

	/**
	 * Android looks up this static CREATOR to build Listing objects, and arrays of them, from a
	 * parcel.
	 */
	public static final Creator<Listing> CREATOR = new Creator<Listing>() {
		@Override public Listing createFromParcel(android.os.Parcel source) {
			return new Listing(source);
		}

		@Override public Listing[] newArray(int size) {
			return new Listing[size];
		}
	};
}
