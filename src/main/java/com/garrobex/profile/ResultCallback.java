/*
 * Receives a result code and untyped extras when an operation finishes.
 */
package com.garrobex.profile;

public interface ResultCallback
{
  void onResult(int resultCode, Object resultExtras);
}
