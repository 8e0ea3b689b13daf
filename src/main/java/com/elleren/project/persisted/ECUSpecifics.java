/*
 * Holds the project's ECU signature and flag map, and reads or writes throttle-position ADC
 * calibration according to the firmware family derived from the signature. For MS2 and MS3 the
 * calibration lives in the config's TPS scalars. For MS1 it is written to a throttle file and read
 * back by scanning the project's throttlefactor.inc table. The transient min and max counts are
 * excluded from serialization and only cache the last values set or scanned.
 */
package com.elleren.project.persisted;

import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuConfig;
import com.elleren.channel.Scalar;
import com.elleren.file_io.ThrottleCalibration;
import com.elleren.parser.EcuFirmwareType;
import com.elleren.project.DefinitionCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ECUSpecifics {

	private transient int mMinTpsAdc = 0, mMaxTpsAdc = 0; 

	private final int version = 1;

	private String mSignature;
	private Map<String, String> mECUFlags;

	private transient Project mParent;

	public ECUSpecifics(Project parent, String signature) {

		mSignature = signature;
		mParent = parent;
		mECUFlags = new HashMap<String, String>();
	}

	public String getSignature() {

		return this.mSignature;
	}

	public ECUSpecifics versionUpgrade() {

		return this;
	}

	/**
	 * Always returns null. For an unrecognised firmware family only the cached counts change.
	 */
	public CharSequence setTpsCalibration(int minCount, int maxCount, EcuConfig config) {

		mMinTpsAdc = minCount;
		mMaxTpsAdc = maxCount;
		if (isMS2() || isMS3()) {
			Scalar min = (Scalar)config.getTpsMinVariable();
			Scalar max = (Scalar)config.getTpsMaxVariable();
			if (min != null && max != null) {
				min.setValueAt(0, minCount);
				max.setValueAt(0, maxCount);
			}
		}
		if (isMS1()) {
			ThrottleCalibration.writeThrottleFile(minCount,  maxCount);
		}
		return null;
	}

	public CharSequence getTpsMinAdcAsFormattedString(EcuConfig config) {
		
		if (isMS2() || isMS3()) {
			Scalar min = (Scalar)config.getTpsMinVariable();
			if (min != null)
				return min.formatValue();
		}
		if (isMS1()) {
			populateMS1TpsValuesFromFile();
			return Integer.toString(mMinTpsAdc);
		}
		return "N/A";
	}

	public CharSequence getTpsMaxAdcAsFormattedString(EcuConfig config) {
		
		if (isMS2() || isMS3()) {
			Scalar max = (Scalar)config.getTpsMaxVariable();
			if (max != null)
				return max.formatValue();
		}
		if (isMS1()) {
			populateMS1TpsValuesFromFile();
			return Integer.toString(mMaxTpsAdc);
		}
		return "N/A";
	}

	/**
	 * Min is the index just before the first positive entry and max the index just after the last
	 * entry below 100, each clamped to 0..255. Example: entries 0..19 zero and entry 20 positive
	 * give min 19. If the table stays all zero, min keeps its old value and max becomes 255. An
	 * IOException while loading leaves both unchanged.
	 */
	private void populateMS1TpsValuesFromFile() {

		final int[] array = new int[256];
		try {
			ElleRenApplication.getCurrentProject().loadArrayFromIncFile("throttlefactor.inc", array, 256);
			final int eightBitMaximumValue = 255;
			for (int i = 0; i < array.length; i++) {
				if (array[i] > 0) {
					if (i > 0) {
						mMinTpsAdc = i - 1;
					} else {
						mMinTpsAdc = i;
					}
					break;
				}
			}
			for (int i = array.length-1; i >= 0 ; i--) {
				if (array[i] < 100) {
					if (i < eightBitMaximumValue) {
						mMaxTpsAdc = i + 1;
					} else {
						mMaxTpsAdc = i;
					}
					break;
				}
			}
		} catch (IOException ioe) {
			// throttlefactor.inc may not exist
		}
	}

	/**
	 * Recomputed from the signature on every call, so each isMS check detects the type again.
	 */
	public int getMajorECUVersion() {

		return DefinitionCache.detectEcuType(mSignature);
	}

	public boolean isMS1() {

		return getMajorECUVersion() == EcuFirmwareType.MS1;
	}

	public boolean isMS2() {

		return getMajorECUVersion() == EcuFirmwareType.MS2;
	}
	
	public boolean isMS3() {

		return getMajorECUVersion() == EcuFirmwareType.MS3;
	}

	public int getMinTpsAdc() {
		return mMinTpsAdc;
	}

	public int getMaxTpsAdc() {
		return mMaxTpsAdc;
	}

	@Override
	public String toString() {

		return "ECUSpecifics [mMinTpsAdc=" + mMinTpsAdc + ", mMaxTpsAdc=" + mMaxTpsAdc + "]";
	}

	public Map<String, String> getFlags() {
		return mECUFlags;
	}

	public void setFlags(Map<String, String> flags) {

		mECUFlags = flags;
	}
}
