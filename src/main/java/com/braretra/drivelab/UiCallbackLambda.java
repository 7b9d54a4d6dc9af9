/*
 * Wraps one captured state object and an index. On invoke it passes the state and the single
 * argument to one of nineteen handlers chosen by the index, and returns that handler's result.
 * Each branch casts the argument: m1.b_2 for index 0, Boolean for 2, 6 and 7, Float for 3, and
 * String for all others. A value of another type throws ClassCastException.
 */
package com.braretra.drivelab;

import q0.z0_2;

public final class UiCallbackLambda implements z4.c_2 {
    public final z0_2 state;
    /**
     * Fixed at construction; it alone decides which handler each invoke reaches.
     */
    public final int index;

    public UiCallbackLambda(z0_2 state, int index) {
        this.index = index;
        this.state = state;
    }

    @Override
    public final Object invoke(Object value) {
        switch (index) {
            case 0:
                return DriveLabUiKt$DashboardSectionList$3$1$dragModifier$1$1.startDrag(state, (m1.b_2) value);
            case 1:
                return AutoCoDriverKt.setCardText(state, (String) value);
            case 2:
                boolean booleanValue = (Boolean) value;
                return DriveLabUiKt.setToggleValue(state, booleanValue);
            case 3:
                float floatValue = (Float) value;
                return DriveLabUiKt.setupScreenSlot(state, floatValue);
            case 4:
                return DriveLabUiKt.setInputText(state, (String) value);
            case 5:
                return DriveLabUiKt.setupScreenLabel(state, (String) value);
            case 6:
                boolean booleanValue2 = (Boolean) value;
                return DriveLabUiKt.onboardingToggle(state, booleanValue2);
            case 7:
                return DriveLabUiKt.onboardingToggle2(state, ((Boolean) value).booleanValue());
            case 8:
                return EditionUiKt.onUpgradeLicenseKeyChange(state, (String) value);
            case 9:
                return EditionUiKt.onLockLicenseKeyChange(state, (String) value);
            case 10:
                return LicenseUiKt.setActivationResponse(state, (String) value);
            case 11:
                return LicenseUiKt.setOfflineResponse(state, (String) value);
            case 12:
                return LicenseUiKt.setLicenseKeyInput(state, (String) value);
            case 13:
                return LicenseUiKt.setUppercaseKeyInput(state, (String) value);
            case 14:
                return RaceLinkUiKt.chatSubmit(state, (String) value);
            case 15:
                return RaceLinkUiKt.joinTextChanged(state, (String) value);
            case 16:
                return RaceLinkUiKt.friendSearchSubmit(state, (String) value);
            case 17:
                return RaceLinkUiKt.profileCardEntry(state, (String) value);
            // Handles index 18 and any index outside 0 to 17.
            default:
                return TrackLabUiKt.updateCourseName(state, (String) value);
        }
    }
}
