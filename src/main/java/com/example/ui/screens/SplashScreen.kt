/*
 * A LaunchedEffect owns the timing, waiting 1.5 seconds before handing control back, while a Box
 * stacks a cropped full-screen background under a centred column of icon and title. The drawing
 * does not depend on the timer, so the caller decides what replaces this screen when
 * onSplashComplete runs.
 */
package com.example.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.R
import kotlinx.coroutines.delay

/**
 * Shows the app icon and name over the splash background, then calls onSplashComplete once after
 * a short pause.
 */
@Composable
fun SplashScreen(onSplashComplete: () -> Unit) {
    // Keyed on Unit, the effect starts once when the screen enters composition and is not
    // restarted by recomposition; if the screen leaves composition before the delay ends, the
    // coroutine is cancelled and onSplashComplete is not called.
    LaunchedEffect(Unit) {
        // 1500 ms; AppStartTest moves the test clock by 2000 ms to get past this wait.
        delay(1500)
        onSplashComplete()
    }

    Box(modifier = Modifier.fillMaxSize()) {
        // ContentScale.Crop fills the screen while keeping the image's aspect ratio, cutting off
        // whatever overflows at the edges.
        Image(
            painter = painterResource(R.drawable.img_splash_bg_1782358058037),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        Column(
            modifier = Modifier.align(Alignment.Center),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // contentDescription is null, so accessibility services ignore the icon; the title
            // text below carries the name.
            Image(
                painter = painterResource(R.drawable.img_app_icon_1782358044887),
                contentDescription = null,
                modifier = Modifier.size(120.dp)
            )
            Text(
                text = stringResource(R.string.app_name),
                color = Color.White,
                fontSize = 40.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}
