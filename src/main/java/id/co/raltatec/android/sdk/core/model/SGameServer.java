package id.co.raltatec.android.sdk.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Object model of game server data for MGSDK.
 *
 */
public class SGameServer implements Parcelable
{

  /* Ctor */
  public SGameServer(long aId, long aServerId, int aNumber, String aName,
      byte aUnderMaintenance, String aAddress, int aVersionCode)
  {
    mId = aId;
    mServerId = aServerId;
    mNumber = aNumber;
    mName = aName;
    mUnderMaintenance = aUnderMaintenance;
    mAddress = aAddress;
    mVersionCode = aVersionCode;
  }

  /* Ctor */
  public SGameServer(long aId, long aServerId, int aNumber, String aName,
      boolean aUnderMaintenance, String aAddress, int aVersionCode)
  {
    mId = aId;
    mServerId = aServerId;
    mNumber = aNumber;
    mName = aName;
    mUnderMaintenance = (byte) (aUnderMaintenance ? 1 : 0);
    mAddress = aAddress;
    mVersionCode = aVersionCode;
  }

  /** The file type tag */
  private static final String KTag = "SGameServer";

  /**
   * A generated static constant of {@link Parcelable.Creator} helper object to generate this object from Parcel object,
   * used to reconstruct the object.
   */
  public static final Parcelable.Creator<SGameServer> CREATOR = new Parcelable.Creator<SGameServer>()
  {
    @Override
    public SGameServer createFromParcel(Parcel aParcelIn)
    {
      return new SGameServer(aParcelIn);
    }

    @Override
    public SGameServer[] newArray(int size)
    {
      return new SGameServer[size];
    }
  };

  /* Ctor */
  public SGameServer(Parcel aParcelIn)
  {
    mId = aParcelIn.readLong();
    mServerId = aParcelIn.readLong();
    mNumber = aParcelIn.readInt();
    mName = aParcelIn.readString();
    mUnderMaintenance = aParcelIn.readByte();
    mAddress = aParcelIn.readString();
    mVersionCode = aParcelIn.readInt();
  }

  /** This server's database ID. */
  @SerializedName("id")
  private long mId;

  /** This server's internal ID. */
  @SerializedName("server_id")
  private long mServerId;

  /** This server's number. */
  @SerializedName("number")
  private int mNumber;

  /** This server's name. */
  @SerializedName("name")
  private String mName;

  /** This server's maintenance status. */
  @SerializedName("is_maintenance")
  private byte mUnderMaintenance;

  /** This server's base URL. */
  @SerializedName("address")
  private String mAddress;

  /** This server's client version code. */
  @SerializedName("version")
  private int mVersionCode;

  /**
   * Getter method for server DB ID
   *
   * @return DB ID.
   */
  public long getId()
  {
    return mId;
  }

  /**
   * Setter method for server's DB id.
   *
   * @param aId
   *          DB id.
   */
  public void setId(long aId)
  {
    mId = aId;
  }

  /**
   * Getter method for server ID
   *
   * @return server ID.
   */
  public long getServerId()
  {
    return mServerId;
  }

  /**
   * Setter method for server's id.
   *
   * @param aId
   *          server's id.
   */
  public void setServerId(long aId)
  {
    mServerId = aId;
  }

  /**
   * Getter method for server number
   *
   * @return server number.
   */
  public int getNumber()
  {
    return mNumber;
  }

  /**
   * Setter method for this server number.
   *
   * @param aNumber
   *          number.
   */
  public void setNumber(int aNumber)
  {
    mNumber = aNumber;
  }

  /**
   * Getter method for server name
   *
   * @return server name.
   */
  public String getName()
  {
    return mName;
  }

  /**
   * Setter method for server name.
   *
   * @param aName
   *          server name.
   */
  public void setName(String aName)
  {
    mName = aName;
  }

  /**
   * Getter method for server base address
   *
   * @return server base address.
   */
  public String getAddress()
  {
    return mAddress;
  }

  /**
   * Get bare (without 'http://') server address.
   * 
   * @return bare server address.
   */
  public String getBaseAddress()
  {
    return mAddress == null ? null : mAddress.replace("http://",
        "");
  }

  /**
   * Setter method for server's base address.
   *
   * @param aAddress
   *          server address.
   */
  public void setAddress(String aAddress)
  {
    mAddress = aAddress;
  }

  /**
   * Getter method for server's maintenance status
   *
   * @return server's maintenance status.
   */
  public boolean isUnderMaintenance()
  {
    return mUnderMaintenance != 0;
  }

  /**
   * Setter method for server's maintenance status.
   *
   * @param aUnderMaintenance
   *          maintenance flag.
   */
  public void setUnderMaintenance(byte aUnderMaintenance)
  {
    mUnderMaintenance = aUnderMaintenance;
  }

  /**
   * Setter method for server's maintenance status.
   *
   * @param aUnderMaintenance
   *          maintenance flag.
   */
  public void setUnderMaintenance(boolean aUnderMaintenance)
  {
    mUnderMaintenance = (byte) (aUnderMaintenance ? 1 : 0);
  }

  /**
   * Getter method for client version code
   *
   * @return client version code.
   */
  public int getVersionCode()
  {
    return mVersionCode;
  }

  /**
   * Setter method for client version code
   *
   * @param aVersionCode
   *          client version code.
   */
  public void setVersionCode(int aVersionCode)
  {
    mVersionCode = aVersionCode;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel aParcelOut, int aFlags)
  {
    aParcelOut.writeLong(mId);
    aParcelOut.writeLong(mServerId);
    aParcelOut.writeInt(mNumber);
    aParcelOut.writeString(mName);
    aParcelOut.writeByte(mUnderMaintenance);
    aParcelOut.writeString(mAddress);
    aParcelOut.writeInt(mVersionCode);
  }
}
