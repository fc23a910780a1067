/*
 * Holds the tag options returned by the service, read by Gson from the "Options" list. Each entry
 * gives a value string and whether that option is selected.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.service.internal.InternalResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetTagOptionsResponse extends InternalResponse {

  @SerializedName("Options")
  private List<Option> options;

  public GetTagOptionsResponse() {

    super();
  }

  /**
   * Returns the list as parsed, or null if the response had no "Options" key, because the field
   * has no initial value.
   */
  public List<Option> getOptions() {

    return this.options;
  }

  public class Option {

    @SerializedName("Selected")
    private boolean selected;

    @SerializedName("Value")
    private String value;

    public boolean isSelected() {

      return this.selected;
    }

    public String getValue() {

      return this.value;
    }
  }
}
