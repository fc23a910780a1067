/*
 * Sends the account's selected tags. The constructor builds a body from the configuration
 * controller and the tag list. Each load calls checkCanLoad, then the service's setTags with the
 * authorization and that body.
 */
package com.client.sdk.android.internal.service.internal.account;

import com.client.sdk.android.internal.configuration.ConfigurationControllerInternal;
import com.client.sdk.android.internal.service.internal.InternalRequestCommon;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SetTagsRequest extends InternalRequestCommon<SetTagsResponse> {

  private SetTags setTags;

  public SetTagsRequest(ConfigurationControllerInternal configurationController, List<String> selectedTags) {

    super(SetTagsResponse.class, configurationController);

    this.setTags = new SetTags(configurationController, selectedTags);
  }

  @Override
  public SetTagsResponse doLoadDataFromNetwork() throws Exception {
    checkCanLoad();
    return getService().setTags(authorization, setTags);
  }

  public class SetTags extends InternalRequest {

    @SerializedName("SelectedTags")
    private List<String> selectedTags;

    public SetTags(ConfigurationControllerInternal configurationController, List<String> selectedTags) {

      super(configurationController);
      // The list is stored as passed, not copied, so changes the caller makes to it before a load
      // show up in what is sent.
      this.selectedTags = selectedTags;
    }

    public List<String> getSelectedTags() {

      return this.selectedTags;
    }
  }
}
