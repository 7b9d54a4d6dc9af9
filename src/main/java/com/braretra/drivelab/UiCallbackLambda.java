package com.braretra.drivelab;

import q0.z0_2;

/**
 * One class serves many single-argument callbacks. The index picks the target, and every branch
 * gets the same captured state.
 */
public final class UiCallbackLambda implements z4.c_2 {
    public final z0_2 state;
    public final int index;

    public UiCallbackLambda(z0_2 stateVar, int i) {
        this.index = i;
        this.state = stateVar;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0:
                return DriveLabUiKt$DashboardSectionList$3$1$dragModifier$1$1.startDrag(state, (m1.b_2) obj);
            case 1:
                return AutoCoDriverKt.setCardText(state, (String) obj);
            case 2:
                // Unboxing throws NullPointerException on a null argument and ClassCastException
                // on a different wrapper type. Cases 3, 6 and 7 behave the same way.
                boolean booleanValue = (Boolean) obj;
                return DriveLabUiKt.setToggleValue(state, booleanValue);
            case 3:
                float fFloatValue = (Float) obj;
                return DriveLabUiKt.setupScreenSlot(state, fFloatValue);
            case 4:
                return DriveLabUiKt.setInputText(state, (String) obj);
            case 5:
                return DriveLabUiKt.setupScreenLabel(state, (String) obj);
            case 6:
                boolean booleanValue2 = (Boolean) obj;
                return DriveLabUiKt.onboardingToggle(state, booleanValue2);
            case 7:
                return DriveLabUiKt.onboardingToggle2(state, ((Boolean) obj).booleanValue());
            case 8:
                return EditionUiKt.onUpgradeLicenseKeyChange(state, (String) obj);
            case 9:
                return EditionUiKt.onLockLicenseKeyChange(state, (String) obj);
            case 10:
                return LicenseUiKt.setActivationResponse(state, (String) obj);
            case 11:
                return LicenseUiKt.setOfflineResponse(state, (String) obj);
            case 12:
                return LicenseUiKt.setLicenseKeyInput(state, (String) obj);
            case 13:
                return LicenseUiKt.setUppercaseKeyInput(state, (String) obj);
            case 14:
                return RaceLinkUiKt.chatSubmit(state, (String) obj);
            case 15:
                return RaceLinkUiKt.joinTextChanged(state, (String) obj);
            case 16:
                return RaceLinkUiKt.friendSearchSubmit(state, (String) obj);
            case 17:
                return RaceLinkUiKt.profileCardEntry(state, (String) obj);
            // Every index outside 0 to 17 lands here, so an unexpected index silently calls
            // updateCourseName.
            default:
                return TrackLabUiKt.updateCourseName(state, (String) obj);
        }
    }
}
