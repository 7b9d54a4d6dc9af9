package com.braretra.drivelab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import v2.k_2

@Composable
private fun RowScope.getFullLicenseButtonContent() {
    Text("GET A FULL LICENSE")
}

@Composable
private fun fullEditionFeatureContent() {
    Text(
        "FULL EDITION FEATURE",
        color = driveAmber,
        fontWeight = k_2.j
    )
}

@Composable
private fun RowScope.continueFreeButtonContent() {
    Text("CONTINUE FREE")
}

@Composable
private fun RowScope.getFullLicenseAltButtonContent() {
    Text("GET A FULL LICENSE")
}

@Composable
private fun RowScope.seeFullEditionButtonContent() {
    Text("SEE FULL EDITION")
}

@Composable
private fun RowScope.getFullVersionButtonContent() {
    Text("GET FULL VERSION")
}

@Composable
private fun RowScope.unlockFullEditionButtonContent() {
    Text("UNLOCK FULL EDITION")
}

@Composable
private fun RowScope.licenseKeyButtonContent() {
    Text("LICENSE KEY")
}

@Composable
private fun licenseKeyPlaceholderContent() {
    Text("DLT-XXXX-XXXX-XXXX-XXXX-XXXX")
}

@Composable
private fun fullLicenseKeyLabelContent() {
    Text("Full license key")
}

@Composable
private fun fullLicenseKeyHintContent() {
    Text("Full license key")
}
