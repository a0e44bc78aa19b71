/*
 * A Parcelable value holding one profile identifier, built through forProfileId or the CREATOR.
 * Equality and hashing use profileId alone, so two instances with the same id compare equal and
 * land in the same hash bucket. The parcel form is the single long, written and read in matching
 * order.
 */
package com.garrobex.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This value represents a single profile.
 */
public final class ProfileValue implements Parcelable
{
  public long profileId = 0;

  /**
   * Creates a new empty instance of the ProfileValue class.
   */
  private ProfileValue()
  {
    // Do nothing
  }

  private ProfileValue(Parcel parcel)
  {
    // This must read exactly the one long that writeToParcel writes.
    profileId = parcel.readLong();
  }

  /*
   * (non-Javadoc)
   * @see android.os.Parcelable#describeContents()
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof ProfileValue && ((ProfileValue) o).profileId == profileId;
  }

  public static ProfileValue forProfileId(long profileId)
  {
    ProfileValue value= new ProfileValue();
    value.profileId = profileId;
    return value;
  }

  @Override
  public int hashCode()
  {
    return Long.valueOf(profileId).hashCode();
  }

  @Override
  public String toString()
  {
    // For example, a profileId of 5 prints as "SerialNumber: 5".
    return "SerialNumber: " + String.valueOf(profileId);
  }

  /*
   * (non-Javadoc)
   * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(profileId);
  }

  /**
   * Parcelable creator
   */
  public static final Parcelable.Creator<ProfileValue> CREATOR = new Parcelable.Creator<ProfileValue>() {
    @Override
    public ProfileValue createFromParcel(Parcel parcel)
    {
      return new ProfileValue(parcel);
    }

    @Override
    public ProfileValue[] newArray(int size)
    {
      return new ProfileValue[size];
    }
  };

}
