/* Stand-in for the dangle platform SDK's InitListener (see Dorrevik). */
package com.dorrevik;

public interface InitListener {
	void onInitFinish(boolean isInit);
}
