/*
 * Single activity whose onCreate fills its window with the GarnozaTvApp Compose UI.
 */
package com.garnoza.shervintv

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { GarnozaTvApp() }
    }
}
