// Stand-in for the Mimopay SDK's result callback (not the real SDK).
package com.mimopay;

import java.util.ArrayList;

public interface MimopayInterface {
	void onReturn(String aInfo, ArrayList<String> aParams);
}
