package com.garrobex.profile;

/**
 * An object capable of providing a profile.
 */
public interface ProfileProvider
{
  /**
   * Returns the profile.
   *
   * @return The profile.
   */
  ProfileValue getProfile();
}
