/*
 * Pairs a device list with a limit kept as a String, not a number, so any numeric use needs
 * parsing first.
 */
package com.ralrelix.vo;

import com.ralrelix.domain.Device;

import java.util.List;

public class DeviceVO
{
  private List<Device> devices;
  private String limit;

  public List<Device> getDevices()
  {
    return this.devices;
  }

  public String getLimit()
  {
    return this.limit;
  }

  public void setDevices(List<Device> devices)
  {
    this.devices = devices;
  }

  public void setLimit(String limit)
  {
    this.limit = limit;
  }
}
