/*
 * Bundles a result set as a mutable bean: lists of assets, post categories and reserves, plus a
 * response code, a total count and a type string, exposed through plain accessors.
 */
package com.ralrelix.vo;

import com.ralrelix.domain.Asset;
import com.ralrelix.domain.PostCategory;
import com.ralrelix.domain.ReserveAsset;

import java.util.List;

public class AssetVO
{
  private List<Asset> assets;
  private List<PostCategory> postCategories;
  private List<ReserveAsset> reserves;
  private int responseCode;
  /**
   * Set on its own, so it need not equal the size of any list; nothing here computes or checks it.
   */
  private int totalCount;
  private String type;

  /**
   * Returns the stored list itself, not a copy, so caller edits show up here; null if never set.
   */
  public List<Asset> getAssets()
  {
    return this.assets;
  }

  public List<PostCategory> getPostCategories()
  {
    return this.postCategories;
  }

  public List<ReserveAsset> getReserves()
  {
    return this.reserves;
  }

  public int getResponseCode()
  {
    return this.responseCode;
  }

  public int getTotalCount()
  {
    return this.totalCount;
  }

  public String getType()
  {
    return this.type;
  }

  public void setAssets(List<Asset> assets)
  {
    this.assets = assets;
  }

  public void setPostCategories(List<PostCategory> postCategories)
  {
    this.postCategories = postCategories;
  }

  public void setReserves(List<ReserveAsset> reserves)
  {
    this.reserves = reserves;
  }

  public void setResponseCode(int responseCode)
  {
    this.responseCode = responseCode;
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  public void setType(String type)
  {
    this.type = type;
  }
}
