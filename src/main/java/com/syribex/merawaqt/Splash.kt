/*
 * Shows a timed two-stage splash screen, then hands control back through a callback. One
 * coroutine, started on first composition, drives both a fade-in flag and a stage counter. The
 * body recomposes from those two states, so the caller only supplies the compact flag and an
 * onDone action, which fires about seven seconds after the screen appears.
 */
package com.syribex.merawaqt

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
fun SplashSequence(compact: Boolean, onDone: () -> Unit) {
    // stage 0 = Bismillah, stage 1 = the question
    var stage by remember { mutableStateOf(0) }
    // Starts false so the first frame has alpha 0, and flipping it inside the effect is what
    // starts the 900 ms fade.
    var shown by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once while the splash stays in composition. If the splash leaves
    // composition earlier, the coroutine is cancelled and onDone is never called.
    LaunchedEffect(Unit) {
        shown = true
        // The delays add up, so stage 1 begins at 3000 ms and onDone runs at 7000 ms from the
        // start.
        delay(3000); stage = 1
        delay(4000); onDone()
    }
    // Only the stage-0 text uses this alpha, so the stage-1 texts appear at full opacity at once.
    val alpha by animateFloatAsState(if (shown) 1f else 0f, tween(900), label = "fade")

    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xFF07251A),
                        Color(0xFF0C3B29),
                        Color(0xFF07251A)
                    )
                )
            ),
        contentAlignment = Alignment.Center
    ) {
        // This column only wraps its height, so the Box's center alignment places the block
        // mid-screen while Arrangement.Top just stacks its children.
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (stage == 0) {
                Text(
                    text = "بِسْمِ اللهِ الرَّحْمٰنِ الرَّحِيْمِ",
                    modifier = Modifier.alpha(alpha),
                    color = Color(0xFFF5E6C8),
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    lineHeight = 54.sp
                )
            } else {
                Text(
                    text = "اور آج آپ نے قرآنِ مجید اور احادیثِ رسول ﷺ کو کتنا وقت دیا؟",
                    color = Color(0xFFF5E6C8),
                    fontSize = 23.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    lineHeight = 40.sp
                )
                Spacer(Modifier.height(18.dp))
                Text(
                    text = "اسی سوال سے آغاز کیجیے",
                    color = Color(0xFF8FBFA6),
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center
                )
                // Compact mode drops the English line and its spacer, which shortens the stage-1
                // block.
                if (!compact) {
                    Spacer(Modifier.height(26.dp))
                    Text(
                        text = "And how much of today did you give to the Qur'an and the Hadith of the Messenger صلى الله عليه وسلم?",
                        color = Color(0xFF8FBFA6),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 21.sp
                    )
                }
            }
        }
        // Fills the whole Box and is drawn over the first column, keeping the wordmark 46 dp above
        // the bottom through both stages.
        Column(
            Modifier.fillMaxSize().padding(bottom = 46.dp),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Compact mode shows the Urdu-script name instead of the Latin one.
            Text(
                if (compact) "میرا وقت" else "Mera Waqt",
                color = Color(0xFF6E9B86), fontSize = 13.sp, fontWeight = FontWeight.Medium
            )
        }
    }
}
