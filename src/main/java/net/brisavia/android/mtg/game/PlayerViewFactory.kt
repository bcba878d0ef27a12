/*
 * Wraps a single inflated player layout in a ComposeView through AndroidView. The game type picks
 * the layout once, inside the factory. The update callback then sets the view's layout width to
 * the given width. baseLayout supplies the context, and it acts as the parent that shapes the
 * layout params.
 */
package net.brisavia.android.mtg.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.viewinterop.AndroidView
import net.brisavia.android.mtg.R

object PlayerViewFactory {
    fun createPlayerView(
        gameType: Int,
        baseLayout: ViewGroup,
        buttonsLayout: Int,
        width: Int
    ): View {
        val context = baseLayout.context
        return ComposeView(context).apply {
            setContent {
                // Keyed on width, so the lambda is rebuilt only when width changes.
                val update: (View) -> Unit = remember(width) {
                    { view: View ->
                        view.layoutParams = view.layoutParams.apply { this.width = width }
                    }
                }
                AndroidView(
                    factory = { ctx ->
                        val inflater = LayoutInflater.from(ctx)
                        when (gameType) {
                            // EDH game types use the EDH player layout
                            LifeCounterFragment.GAME_TYPE_EDH, LifeCounterFragment.GAME_TYPE_DUEL_COMMANDER -> {
                                // Passing baseLayout with attachToRoot false gives the view
                                // baseLayout's layout params without adding it there, so update
                                // can set their width.
                                inflater.inflate(R.layout.single_player_edh, baseLayout, false)
                            }

                            else -> {
                                inflater.inflate(R.layout.single_player_tracker, baseLayout, false)
                            }
                        }
                    },
                    update = update
                )
            }
        }
    }
}
