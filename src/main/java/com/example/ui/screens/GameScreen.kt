/*
 * Renders a Ludo game in Jetpack Compose from a GameState and hands every game action back through
 * callbacks, so the rules live elsewhere. Positions map onto a 15-by-15 cell grid:
 * getTokenGridCoord turns a token's position code into a cell through mainTrack and
 * getHomeStretchCoord. LudoBoardView then scales that cell by the measured cell size in pixels,
 * spreads out tokens that share a cell and animates each one there. drawBoard paints the static
 * board underneath on the same grid, using the same colour values getColor gives tokens and the
 * dice. GameScreen keeps only UI state, the rolling flag and the pause menu, and checks both
 * together with the game state before it lets a dice tap through.
 */
package com.example.ui.screens

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.game.GameState
import com.example.game.PlayerColor
import com.example.game.Token
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fifty-two (column, row) cells in walking order, indexed directly by a token's main-track
 * position, so a main-track position must lie in 0..51 or the lookup throws. Index 0 is (1, 6),
 * just below the red base, and each later quarter starts beside the next base: 13 is (8, 1) by
 * green, 26 is (13, 8) by blue and 39 is (6, 13) by yellow. Turns jump diagonally, as from (5, 6)
 * to (6, 5), passing round the centre block's corner (6, 6).
 */
val mainTrack = listOf(
    Pair(1, 6), Pair(2, 6), Pair(3, 6), Pair(4, 6), Pair(5, 6),
    Pair(6, 5), Pair(6, 4), Pair(6, 3), Pair(6, 2), Pair(6, 1),
    Pair(6, 0), Pair(7, 0), Pair(8, 0), Pair(8, 1), Pair(8, 2),
    Pair(8, 3), Pair(8, 4), Pair(8, 5), Pair(9, 6), Pair(10, 6),
    Pair(11, 6), Pair(12, 6), Pair(13, 6), Pair(14, 6), Pair(14, 7),
    Pair(14, 8), Pair(13, 8), Pair(12, 8), Pair(11, 8), Pair(10, 8),
    Pair(9, 8), Pair(8, 9), Pair(8, 10), Pair(8, 11), Pair(8, 12),
    Pair(8, 13), Pair(8, 14), Pair(7, 14), Pair(6, 14), Pair(6, 13),
    Pair(6, 12), Pair(6, 11), Pair(6, 10), Pair(6, 9), Pair(5, 8),
    Pair(4, 8), Pair(3, 8), Pair(2, 8), Pair(1, 8), Pair(0, 8),
    Pair(0, 7), Pair(0, 6)
)

/**
 * Maps a step along a colour's home column to a cell on the middle row or column, counting inward
 * from that colour's board edge. Step 0 is the first coloured square drawBoard paints (i = 1), so
 * RED step 2 gives (3, 7) and BLUE step 2 gives (11, 7).
 */
fun getHomeStretchCoord(color: PlayerColor, step: Int): Pair<Int, Int> {
    return when (color) {
        PlayerColor.RED -> Pair(step + 1, 7)
        PlayerColor.GREEN -> Pair(7, step + 1)
        PlayerColor.BLUE -> Pair(13 - step, 7)
        PlayerColor.YELLOW -> Pair(7, 13 - step)
    }
}

/**
 * Decodes a position code into a cell: -1 is the base, 999 the centre, 100 and up the home column,
 * and anything else a mainTrack index. It returns floats so callers can add fractional offsets.
 */
fun getTokenGridCoord(token: Token): Pair<Float, Float> {
    if (token.position == -1) {
        val baseX = when (token.color) {
            PlayerColor.RED -> 0f
            PlayerColor.GREEN -> 9f
            PlayerColor.YELLOW -> 0f
            PlayerColor.BLUE -> 9f
        }
        val baseY = when (token.color) {
            PlayerColor.RED -> 0f
            PlayerColor.GREEN -> 0f
            PlayerColor.YELLOW -> 9f
            PlayerColor.BLUE -> 9f
        }
        // Token ids 0..3 fill the 2x2 base slots; the id parity picks the column and id < 2 picks
        // the row. For example, GREEN id 3 gives (9 + 4, 0 + 4) = (13, 4), centred on the slot
        // at (13.5, 4.5).
        val offsetX = if (token.id % 2 == 0) 1f else 4f
        val offsetY = if (token.id < 2) 1f else 4f
        return Pair(baseX + offsetX, baseY + offsetY)
    }
    // This test must come before the >= 100 branch, because 999 would otherwise be read as a
    // home-column step, 899 for RED.
    if (token.position == 999) {
        return Pair(7f, 7f)
    }
    if (token.position >= 100) {
        // Each colour's home codes start at its own hundred: RED 100, GREEN 200, YELLOW 300, BLUE
        // 400. So BLUE 402 becomes step 2 and cell (11, 7).
        val step = when (token.color) {
            PlayerColor.RED -> token.position - 100
            PlayerColor.GREEN -> token.position - 200
            PlayerColor.BLUE -> token.position - 400
            PlayerColor.YELLOW -> token.position - 300
        }
        val coord = getHomeStretchCoord(token.color, step)
        return Pair(coord.first.toFloat(), coord.second.toFloat())
    }
    val coord = mainTrack[token.position]
    return Pair(coord.first.toFloat(), coord.second.toFloat())
}

/**
 * Stacks the pause button, turn banner, board and either the dice or a finish button over a
 * full-screen gradient, reading gameState on each recomposition. onPlayClick runs on every pause
 * tap, just before the menu opens.
 */
@Composable
fun GameScreen(
    gameState: GameState,
    onRollDice: () -> Unit,
    onTokenClick: (Int, PlayerColor) -> Unit,
    onRestart: () -> Unit,
    onBack: () -> Unit,
    onPlayClick: () -> Unit = {}
) {
    // Set from a roll tap until 500 ms later. It blocks repeat taps and drives DiceView's spin and
    // random faces.
    var isRolling by remember { mutableStateOf(false) }
    var showPauseMenu by remember { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(Color(0xFF263238), Color(0xFF101416))))
    ) {
        // Pause Button (Top Left Corner)
        IconButton(
            onClick = {
                onPlayClick()
                showPauseMenu = true
            },
            modifier = Modifier.align(Alignment.TopStart).padding(start = 16.dp, top = 48.dp)
        ) {
            Text("⏸️", fontSize = 24.sp)
        }
        
        // Title & Turn Banner
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 48.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "${gameState.currentTurn}'s Turn",
                color = getColor(gameState.currentTurn),
                fontSize = 28.sp,
                fontWeight = FontWeight.Black,
                style = MaterialTheme.typography.headlineMedium,
                modifier = Modifier.shadow(4.dp)
            )
            Text(
                text = if (gameState.hasRolled) "Select Token" else "Roll Dice",
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // Ludo Board Canvas
        Box(
            modifier = Modifier.align(Alignment.Center).fillMaxWidth(0.95f),
            contentAlignment = Alignment.Center
        ) {
            LudoBoardView(gameState, onTokenClick)
        }

        // Bottom Panel - Dice & Winner Finish Overlay
        if (gameState.winner != null) {
            // Once a winner exists, this button replaces the dice, so no further roll can be asked
            // for. It leaves through onBack, the same way as the pause menu's Exit.
            Button(
                onClick = onBack,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 64.dp)
                    .height(60.dp)
                    .fillMaxWidth(0.8f),
                colors = ButtonDefaults.buttonColors(containerColor = getColor(gameState.winner))
            ) {
                Text("${gameState.winner} WINS! - Finish", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 64.dp)
            ) {
                // diceValue is null before any roll, and the face then shows 6.
                DiceView(
                    value = gameState.diceValue ?: 6,
                    isRolling = isRolling,
                    color = getColor(gameState.currentTurn),
                    onClick = {
                        if (!showPauseMenu && !gameState.hasRolled && !isRolling && !gameState.isMoving && !gameState.aiPlayers.contains(gameState.currentTurn)) {
                            // A roll starts only when the pause menu is closed, this turn has not
                            // rolled, no roll or token move is running and the current colour is
                            // not in aiPlayers. onRollDice runs at once and the delay keeps
                            // isRolling true for 500 ms. That is shorter than DiceView's 600 ms
                            // animations, so they turn back toward rest before finishing.
                            scope.launch {
                                isRolling = true
                                onRollDice()
                                delay(500)
                                isRolling = false
                            }
                        }
                    }
                )
            }
        }

        // Classic In-Board Pause Menu Popup
        if (showPauseMenu) {
            // Tapping outside or pressing Resume only closes the menu. Restart and Exit clear
            // showPauseMenu before calling onRestart or onBack.
            AlertDialog(
                onDismissRequest = { showPauseMenu = false },
                confirmButton = {
                    Button(onClick = { showPauseMenu = false }) {
                        Text("Resume", fontWeight = FontWeight.Bold)
                    }
                },
                dismissButton = {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        OutlinedButton(onClick = {
                            showPauseMenu = false
                            onRestart()
                        }) { Text("Restart") }
                        OutlinedButton(onClick = {
                            showPauseMenu = false
                            onBack()
                        }) { Text("Exit") }
                    }
                },
                title = {
                    Text("Board Paused", fontWeight = FontWeight.Black, color = Color.Black)
                },
                text = {
                    Text(
                        text = "The game is currently suspended on your device.",
                        color = Color.DarkGray
                    )
                }
            )
        }
    }
}

@Composable
fun LudoBoardView(
    gameState: GameState,
    onTokenClick: (Int, PlayerColor) -> Unit
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .aspectRatio(1f)
            .shadow(16.dp, RoundedCornerShape(16.dp))
            .background(Color.White, RoundedCornerShape(16.dp))
            .border(2.dp, Color(0xFFE0E0E0), RoundedCornerShape(16.dp))
    ) {
        // Cell edge in pixels. aspectRatio(1f) keeps the board square, so the same value serves
        // both rows and columns; at 1050 px wide a cell is 70 px.
        val cellSize = constraints.maxWidth / 15f

        Canvas(modifier = Modifier.fillMaxSize()) {
            drawBoard(cellSize)
        }

        gameState.tokens.forEach { token ->
            key(token.color, token.id) {
                val baseGridCoord = getTokenGridCoord(token)
                val baseX = baseGridCoord.first
                val baseY = baseGridCoord.second

                // Separate overlapping tokens on the same grid cell
                val cellTokens = gameState.tokens.filter { getTokenGridCoord(it) == Pair(baseX, baseY) }
                // Tokens are grouped by exact cell equality, and each takes its slot in list
                // order. Two tokens on mainTrack index 8, cell (6, 2), get offsets (-0.25, -0.25)
                // and (0.25, -0.25), putting their centres at x = 6.25 and 6.75 cells; a fifth or
                // later token shares the last quarter.
                val overlapIndex = cellTokens.indexOf(token)
                // Base and finished tokens are never shifted. Base slots differ by id, and every
                // finished token is drawn at the centre cell (7, 7).
                val isOverlapping = cellTokens.size > 1 && token.position != -1 && token.position != 999
                val offsetPercent = if (isOverlapping) {
                    when (overlapIndex) {
                        0 -> Offset(-0.25f, -0.25f)
                        1 -> Offset(0.25f, -0.25f)
                        2 -> Offset(-0.25f, 0.25f)
                        else -> Offset(0.25f, 0.25f)
                    }
                } else {
                    Offset(0f, 0f)
                }
                
                val x = (baseX + 0.5f + offsetPercent.x) * cellSize
                val y = (baseY + 0.5f + offsetPercent.y) * cellSize
                val tokenSize = cellSize * 0.75f

                // The offset places the top-left corner, so it is the centre minus half the token
                // size, converted to Dp. With cellSize 70 a token is 52.5 px, and a lone token at
                // (3, 7) gets its corner at (3.5 × 70 − 26.25, 7.5 × 70 − 26.25) = (218.75,
                // 498.75) px.
                val targetX = with(LocalDensity.current) { (x - tokenSize / 2f).toDp() }
                val targetY = with(LocalDensity.current) { (y - tokenSize / 2f).toDp() }

                // Each axis animates separately over 150 ms toward the new target. A position
                // change that skips cells therefore slides in a straight line rather than along
                // the track.
                val animatedX by animateDpAsState(
                    targetValue = targetX,
                    animationSpec = tween(durationMillis = 150, easing = LinearEasing),
                    label = "tokenX"
                )
                val animatedY by animateDpAsState(
                    targetValue = targetY,
                    animationSpec = tween(durationMillis = 150, easing = LinearEasing),
                    label = "tokenY"
                )

                // validMoves holds bare ids, so the colour check stops another player's token with
                // the same id from lighting up or taking clicks.
                val isValidMove = gameState.validMoves.contains(token.id) && token.color == gameState.currentTurn

                TokenView(
                    token,
                    tokenSize,
                    isValidMove,
                    modifier = Modifier
                        .offset(animatedX, animatedY)
                        .clickable(enabled = isValidMove) { onTokenClick(token.id, token.color) }
                )
            }
        }
    }
}

/**
 * Paints in layers, each over the last: the four bases, the coloured home columns, outlines of the
 * arm cells, tinted safe cells with a dot, then four triangles filling the 3-by-3 centre. The
 * colours equal getColor's, so tokens and dice match the board.
 */
fun DrawScope.drawBoard(cellSize: Float) {
    val redDark = Color(0xFFE53935)
    val greenDark = Color(0xFF43A047)
    val yellowDark = Color(0xFFFFB300)
    val blueDark = Color(0xFF1E88E5)

    val strokeColor = Color(0xFFE0E0E0)

    drawBase(0f, 0f, cellSize, redDark)
    drawBase(9f, 0f, cellSize, greenDark)
    drawBase(0f, 9f, cellSize, yellowDark)
    drawBase(9f, 9f, cellSize, blueDark)

    // i runs 1..5, the cells getHomeStretchCoord gives for steps 0..4. Blue and yellow count down
    // from 13 because their columns start at the right and bottom edges.
    for (i in 1..5) {
        drawRect(color = redDark.copy(alpha = 0.6f), topLeft = Offset(i * cellSize, 7f * cellSize), size = Size(cellSize, cellSize))
        drawRect(color = greenDark.copy(alpha = 0.6f), topLeft = Offset(7f * cellSize, i * cellSize), size = Size(cellSize, cellSize))
        drawRect(color = blueDark.copy(alpha = 0.6f), topLeft = Offset((14 - i) * cellSize, 7f * cellSize), size = Size(cellSize, cellSize))
        drawRect(color = yellowDark.copy(alpha = 0.6f), topLeft = Offset(7f * cellSize, (14 - i) * cellSize), size = Size(cellSize, cellSize))
    }

    // isPath selects the 72 cells of the four 3-by-6 arms, which are exactly the 52 mainTrack
    // cells plus the 20 home-column cells. Each one gets a 2 px outline.
    for (x in 0..14) {
        for (y in 0..14) {
            if (isPath(x, y)) {
                drawRect(
                    color = strokeColor,
                    topLeft = Offset(x * cellSize, y * cellSize),
                    size = Size(cellSize, cellSize),
                    style = Stroke(width = 2f)
                )
            }
        }
    }

    // Safe zones are the engine's safe mainTrack indices. Each pair, a start cell and the safe
    // cell before it, is tinted in one player's colour, and the LightGray branch is not reached
    // for this list.
    val safeZones = listOf(0, 8, 13, 21, 26, 34, 39, 47)
    // For example, idx 13 is (8, 1): a green tint at alpha 0.3 covers that cell, and a faint dot
    // of radius 0.3 cells sits at (8.5, 1.5) cells.
    safeZones.forEach { idx ->
        val coord = mainTrack[idx]
        val color = when (idx) {
            0, 47 -> redDark
            8, 13 -> greenDark
            21, 26 -> blueDark
            34, 39 -> yellowDark
            else -> Color.LightGray
        }
        drawRect(
            color = color.copy(alpha = 0.3f),
            topLeft = Offset(coord.first * cellSize, coord.second * cellSize),
            size = Size(cellSize, cellSize)
        )
        drawCircle(
            color = Color.Black.copy(alpha = 0.1f),
            radius = cellSize * 0.3f,
            center = Offset((coord.first + 0.5f) * cellSize, (coord.second + 0.5f) * cellSize)
        )
    }

    // The centre block from (6, 6) to (9, 9) is split into four triangles meeting at (7.5, 7.5).
    // Each sits on the side where its colour's home column arrives: red left, green top, blue
    // right, yellow bottom.
    val trianglePathRed = Path().apply {
        moveTo(6f * cellSize, 6f * cellSize)
        lineTo(7.5f * cellSize, 7.5f * cellSize)
        lineTo(6f * cellSize, 9f * cellSize)
        close()
    }
    drawPath(trianglePathRed, redDark)

    val trianglePathGreen = Path().apply {
        moveTo(6f * cellSize, 6f * cellSize)
        lineTo(9f * cellSize, 6f * cellSize)
        lineTo(7.5f * cellSize, 7.5f * cellSize)
        close()
    }
    drawPath(trianglePathGreen, greenDark)

    val trianglePathBlue = Path().apply {
        moveTo(9f * cellSize, 6f * cellSize)
        lineTo(9f * cellSize, 9f * cellSize)
        lineTo(7.5f * cellSize, 7.5f * cellSize)
        close()
    }
    drawPath(trianglePathBlue, blueDark)

    val trianglePathYellow = Path().apply {
        moveTo(6f * cellSize, 9f * cellSize)
        lineTo(9f * cellSize, 9f * cellSize)
        lineTo(7.5f * cellSize, 7.5f * cellSize)
        close()
    }
    drawPath(trianglePathYellow, yellowDark)
}

/**
 * Fills a 6-by-6 cell square at the given cell corner, whitens the 4-by-4 square inset by one
 * cell, then draws four translucent slots. tokenRadius is 0.7 cells, larger than a TokenView's
 * 0.375-cell radius, so each slot shows as a ring around a waiting token.
 */
fun DrawScope.drawBase(startX: Float, startY: Float, cellSize: Float, color: Color) {
    val baseSize = 6f * cellSize
    drawRect(
        color = color,
        topLeft = Offset(startX * cellSize, startY * cellSize),
        size = Size(baseSize, baseSize)
    )
    drawRect(
        color = Color.White,
        topLeft = Offset((startX + 1f) * cellSize, (startY + 1f) * cellSize),
        size = Size(4f * cellSize, 4f * cellSize)
    )
    // Slot centres sit 1.5 and 4.5 cells from the base corner, the centres of the cells
    // getTokenGridCoord gives tokens at position -1.
    val tokenRadius = cellSize * 0.7f
    val nearOffset = cellSize * 1.5f
    val farOffset = cellSize * 4.5f
    drawCircle(
        color = color.copy(alpha = 0.3f),
        radius = tokenRadius,
        center = Offset(startX * cellSize + nearOffset, startY * cellSize + nearOffset)
    )
    drawCircle(
        color = color.copy(alpha = 0.3f),
        radius = tokenRadius,
        center = Offset(startX * cellSize + farOffset, startY * cellSize + nearOffset)
    )
    drawCircle(
        color = color.copy(alpha = 0.3f),
        radius = tokenRadius,
        center = Offset(startX * cellSize + nearOffset, startY * cellSize + farOffset)
    )
    drawCircle(
        color = color.copy(alpha = 0.3f),
        radius = tokenRadius,
        center = Offset(startX * cellSize + farOffset, startY * cellSize + farOffset)
    )
}

/**
 * True when exactly one of x and y falls in the middle band 6..8. So (7, 2) is an arm cell, while
 * (7, 7) in the centre block and (2, 2) in a base are both false.
 */
fun isPath(x: Int, y: Int): Boolean {
    val inTopBottom = x in 6..8
    val inLeftRight = y in 6..8
    if (!inTopBottom && !inLeftRight) return false
    if (inTopBottom && inLeftRight) return false
    return true
}

/**
 * Draws a token as a shaded circle `size` pixels across. The caller's modifier comes first, so its
 * offset and click area wrap the sized circle; a token that can move gets a deeper shadow and a
 * thicker border.
 */
@Composable
fun TokenView(token: Token, size: Float, isValid: Boolean = false, modifier: Modifier = Modifier) {
    // The darker shade keeps 70% of each channel, truncated: RED's red channel 229 becomes 160.
    val colorValue = getColor(token.color)
    // Channels are 0..1 floats; scale to 0..255 before darkening
    val darkerValue = Color(
        maxOf(0, (colorValue.red * 255 * 0.7f).toInt()),
        maxOf(0, (colorValue.green * 255 * 0.7f).toInt()),
        maxOf(0, (colorValue.blue * 255 * 0.7f).toInt()),
        255
    )

    // The pulse runs for every token, valid or not, moving alpha from 0.5 to 1 and back over 500
    // ms each way. Only the valid-move border reads it.
    val infiniteTransition = rememberInfiniteTransition()
    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.5f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        )
    )

    val density = LocalDensity.current
    val sizeDp = with(density) { size.toDp() }

    // The gradient is given in pixels: a white highlight 30% in from the top-left, the base colour
    // half a size away and the darker shade at a full size. The circle's far edge lies short of
    // that last stop, so the colour deepens toward the lower right without fully reaching the
    // darker shade.
    Box(
        modifier = modifier
            .size(sizeDp)
            .shadow(if (isValid) 8.dp else 4.dp, CircleShape)
            .background(
                brush = Brush.radialGradient(
                    colors = listOf(Color.White.copy(alpha = 0.6f), colorValue, darkerValue),
                    center = Offset(size * 0.3f, size * 0.3f),
                    radius = size
                ),
                shape = CircleShape
            )
            .border(
                width = if (isValid) 3.dp else 1.dp,
                color = if (isValid) Color.Yellow.copy(alpha = pulseAlpha) else Color.White.copy(alpha = 0.8f),
                shape = CircleShape
            )
    )
}

/**
 * Shows an 80 dp die in the player's colour that spins and swells while isRolling is true and
 * ignores taps during that time. The flag itself is set and cleared by GameScreen.
 */
@Composable
fun DiceView(
    value: Int,
    isRolling: Boolean,
    color: Color,
    onClick: () -> Unit
) {
    // Rotation targets four full turns while rolling and returns to 0 afterwards. Because
    // animateFloatAsState continues from its current value, clearing the flag mid-spin turns the
    // die back the way it came.
    val rotation by animateFloatAsState(
        targetValue = if (isRolling) 360f * 4 else 0f,
        animationSpec = tween(durationMillis = 600, easing = LinearOutSlowInEasing)
    )

    val scale by animateFloatAsState(
        targetValue = if (isRolling) 1.3f else 1.0f,
        animationSpec = keyframes {
            durationMillis = 600
            1.3f at 300
            1.0f at 600
        }
    )

    Box(
        modifier = Modifier
            .size(80.dp)
            .graphicsLayer {
                // X turns at half the Y rate, so four Y turns come with two X turns and the die
                // tumbles rather than just spinning flat.
                rotationY = rotation
                rotationX = rotation / 2f
                scaleX = scale
                scaleY = scale
            }
            .shadow(12.dp, RoundedCornerShape(16.dp))
            .background(color, RoundedCornerShape(16.dp))
            .border(3.dp, Color.White, RoundedCornerShape(16.dp))
            .clickable(enabled = !isRolling) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        // While rolling, a random face is drawn on each recomposition, so the real value shows
        // only once isRolling is false.
        DiceFace(value = if (isRolling) (1..6).random() else value)
    }
}

/**
 * Builds faces from overlapping rules rather than one layout per value: a centre dot for odd
 * values, the top-left to bottom-right diagonal for all but 1, the other corners from 4 up and the
 * side middles only for 6. So 5 gets the centre plus four corners, and 3 gets the centre plus one
 * diagonal.
 */
@Composable
fun DiceFace(value: Int) {
    Box(modifier = Modifier.fillMaxSize().padding(12.dp)) {
        val dotSize = 12.dp
        val dotColor = Color.White

        // Dot coordinates based on typical dice arrangement
        when (value) {
            1, 3, 5 -> {
                Box(modifier = Modifier.align(Alignment.Center).size(dotSize).background(dotColor, CircleShape))
            }
        }
        if (value != 1) {
            Box(modifier = Modifier.align(Alignment.TopStart).size(dotSize).background(dotColor, CircleShape))
            Box(modifier = Modifier.align(Alignment.BottomEnd).size(dotSize).background(dotColor, CircleShape))
        }
        if (value >= 4) {
            Box(modifier = Modifier.align(Alignment.TopEnd).size(dotSize).background(dotColor, CircleShape))
            Box(modifier = Modifier.align(Alignment.BottomStart).size(dotSize).background(dotColor, CircleShape))
        }
        if (value == 6) {
            Box(modifier = Modifier.align(Alignment.CenterStart).size(dotSize).background(dotColor, CircleShape))
            Box(modifier = Modifier.align(Alignment.CenterEnd).size(dotSize).background(dotColor, CircleShape))
        }
    }
}

/**
 * Shares its values with drawBoard's dark colours, so a player's banner, tokens, dice and finish
 * button all match that colour's board area.
 */
fun getColor(player: PlayerColor): Color {
    return when (player) {
        PlayerColor.RED -> Color(0xFFE53935)
        PlayerColor.GREEN -> Color(0xFF43A047)
        PlayerColor.BLUE -> Color(0xFF1E88E5)
        PlayerColor.YELLOW -> Color(0xFFFFB300)
    }
}
