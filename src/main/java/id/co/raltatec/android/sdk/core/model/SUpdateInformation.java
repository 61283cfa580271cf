package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * Client update information: whether the update is required and where to get it.
 * 
 */
public class SUpdateInformation
{

  /** Whether the player must update before playing. */
  @SerializedName("is_required")
  private boolean mRequired;

  /** Download page of the update. */
  @SerializedName("url")
  private String mUrl;

  public boolean isRequired()
  {
    return mRequired;
  }

  public String getUrl()
  {
    return mUrl;
  }
}
