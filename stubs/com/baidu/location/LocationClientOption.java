// Stand-in for the Baidu location SDK (a GPS device, not available here): the fixes come from
// LocationClient.deliver, so the options have nothing to tune.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setAddrType(String addrType) {
	}
}
