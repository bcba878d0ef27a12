/*
 * Life counter fragment whose layout holds a ComposeView. Once the view exists, the fragment fills
 * that ComposeView with a single Text.
 */
package net.brisavia.android.mtg.game.compose

import android.os.Bundle
import android.view.View
import androidx.compose.material.Text
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import net.brisavia.android.mtg.R
import net.brisavia.android.mtg.game.BaseLifeCounterFragment

class ComposeLifeCounterFragment: BaseLifeCounterFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val composeView = view.findViewById<ComposeView>(R.id.compose_view)
        // The composition is tied to the view lifecycle rather than the fragment, so it is
        // disposed whenever the fragment's view is destroyed.
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
        composeView.setContent {
            Text("Compose Life counter")
        }
    }

    /**
     * This layout must contain R.id.compose_view, or onViewCreated fails.
     */
    override fun getFragmentResId(): Int {
        return R.layout.fragment_compose
    }
}
