package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * Object for storing SDK denomination data.
 *
 */
public class STopUpDenomination implements Parcelable {

    // full constructor
    public STopUpDenomination(long id, String item, int value, String currency, int inGameValue, String sku) {
        this.id = id;
        this.item = item;
        this.value = value;
        this.currency = currency;
        this.sku = sku;
        this.inGameValue = inGameValue;
    }

    // parcel constructor
    public STopUpDenomination(Parcel in) {
        id = in.readLong();
        item = in.readString();
        value = in.readInt();
        sku = in.readString();
        currency = in.readString();
        inGameValue = in.readInt();
    }

    public STopUpDenomination(String item, int value, String currency) {
        this.item = item;
        this.value = value;
        this.currency = currency;
    }

    /**
     * A generated static constant of {@link Parcelable.Creator} helper object to generate this object from Parcel
     * object, used to re-construct the object.
     */
    public static final Parcelable.Creator<STopUpDenomination> CREATOR = new Parcelable.Creator<STopUpDenomination>() {
        @Override
        public STopUpDenomination createFromParcel(Parcel in) {
            return new STopUpDenomination(in);
        }

        @Override
        public STopUpDenomination[] newArray(int size) {
            return new STopUpDenomination[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(item);
        dest.writeInt(value);
        dest.writeString(sku);
        dest.writeString(currency);
        dest.writeInt(inGameValue);
    }

    // member
    @SerializedName("title")
    private String item;

    @SerializedName("amount")
    private int value;

    @SerializedName("id")
    private long id;

    @SerializedName("sku")
    private String sku;

    @SerializedName("currency")
    private String currency;

    @SerializedName("ingame_value")
    private int inGameValue;

    /**
     * Getter method for denomination item
     *
     * @return string representation of denomination item
     */
    public String getItem() {
        return this.item;
    }

    /**
     * Setter method for denomination item
     *
     * @param item string representation of denomination item
     */
    public void setItem(String item) {
        this.item = item;
    }

    /**
     * Getter method for denomination value
     *
     * @return denomination value
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Setter method for denomination value
     *
     * @param value denomination value
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Getter method for denomination id
     *
     * @return denomination id
     */
    public long getId() {
        return this.id;
    }

    /**
     * Setter method for denomination id
     *
     * @param id denomination id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Getter method for denomination stock keeping unit.
     *
     * @return denomination sku string.
     */
    public String getSku() {
        return this.sku;
    }

    /**
     * Setter method for denomination stock keeping unit.
     *
     * @param sku denomination sku string.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Setter method for denomination's alphabetical currency representation
     *
     * @param currency denomination currency string.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Getter method for denomination's alphabetical currency representation
     *
     * @return denomination currency string.
     */
    public String getCurrency() {
        return this.currency;
    }

    /**
     * Setter method for denomination's online game currency value.
     *
     * @param value denomination in-game value.
     */
    public void setInGameValue(int value) {
        this.inGameValue = value;
    }

    /**
     * Getter method for denomination's online game currency value.
     */
    public int getInGameValue() {
        return this.inGameValue;
    }

    private final String DENOMINATION_FORMAT = "%3$s%1$s (%2$s)";

    /**
     * Get formatted string representation of denomination.
     *
     * @param locale descriptor for the desired locale.
     *
     * @return string representation of denomination (in-list).
     */
    public String toDenominationString(Locale locale) {
        DecimalFormat currencyFormat = (DecimalFormat) DecimalFormat.getInstance(locale);
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(2);
        return String.format(DENOMINATION_FORMAT, currencyFormat.format((float) value), item, currency);
    }
}
