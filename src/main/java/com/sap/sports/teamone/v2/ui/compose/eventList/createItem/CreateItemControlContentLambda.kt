/*
 * Content block of the create-item control's constraint layout. Each run that is not skipped
 * writes contentTracker and resets the scope's state. It then takes two references and places
 * createItemMenu and createItemFab using constraint blocks. The menu's block is remembered and
 * rebuilt only when the FAB reference changes. Bits of the captured dirty value are shifted and
 * masked into each child's changed flags.
 */
package com.sap.sports.teamone.v2.ui.compose.eventList.createItem

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.sap.sports.teamone.v2.actions.EventListAction
import holder.ScopeHolder

class CreateItemControlContentLambda(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val actions: List<EventListAction>,
    private val isExpanded: Boolean,
    private val onActionClick: (EventListAction) -> Unit,
    private val dirty: Int,
    private val setExpanded: (Boolean) -> Unit,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // If the two low bits of changed equal 2 and the composer allows skipping, the body is
        // skipped and the previous output stays.
        if (changed and 3 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        contentTracker.value = Unit

        // reset the scope before the content declares its constraints again
        scope.a.r.clear()
        scope.c = 0

        // This group must close with the final endReplaceableGroup, and the inner group opened
        // below must close before the children are placed. The start and end calls have to stay
        // paired.
        composer.startReplaceableGroup(659257013)
        var references = scope.b
        // The ScopeHolder is made once and stored on the scope, so later runs reuse it.
        if (references == null) {
            references = ScopeHolder(scope, 12)
            scope.b = references
        }
        val referencesScope = references.value as ConstraintLayoutScope
        // Reference order matters: the first is used for the menu and the second for the FAB.
        val createItemMenuRef = referencesScope.b()
        val createItemFabRef = referencesScope.b()

        composer.startReplaceableGroup(659257134)
        // The block is rebuilt on the first run, when the slot holds Composer.Empty, or when the
        // FAB reference differs from the one seen last time.
        val invalid = composer.changed(createItemFabRef)
        var menuConstraints = composer.rememberedValue()
        if (invalid || menuConstraints === Composer.Empty) {
            menuConstraints = CreateItemMenuConstraints(createItemFabRef)
            composer.updateRememberedValue(menuConstraints)
        }
        @Suppress("UNCHECKED_CAST")
        val menuConstrainBlock = menuConstraints as (ConstrainScope) -> Unit
        composer.endReplaceableGroup()

        val modifier = ConstraintLayoutScope.a(Modifier, createItemMenuRef, menuConstrainBlock)
        // The flags take dirty bits 4–6 into bits 7–9, always set bit 6, and keep bits 10–12 in
        // place. For example, dirty 0x70 gives 0x3C0.
        createItemMenu(modifier, actions, isExpanded, onActionClick, composer, dirty shl 3 and 0x380 or 0x40 or (dirty and 0x1c00), 0)

        val fabModifier = ConstraintLayoutScope.a(Modifier, createItemFabRef, CreateItemFabConstraints)
        // The FAB takes one more argument than the menu, so bits 10–12 of dirty also move up by
        // three, into 13–15.
        val shiftedDirty = dirty shl 3
        createItemFab(
            fabModifier, actions, isExpanded, setExpanded, onActionClick, composer,
            shiftedDirty and 0x380 or 0x40 or (shiftedDirty and 0x1c00) or (shiftedDirty and 0xe000), 0,
        )
        composer.endReplaceableGroup()
    }
}

// places the menu above the FAB, aligned to its end
private class CreateItemMenuConstraints(
    private val createItemFab: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.e.linkTo(createItemFab.e, 8.dp)
        constrainScope.f.linkTo(createItemFab.d, 18.dp)
    }
}

// places the FAB at the parent's corner
private object CreateItemFabConstraints : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        val parent = constrainScope.b
        val margin = 20.dp
        constrainScope.e.linkTo(parent.e, margin)
        constrainScope.f.linkTo(parent.f, margin)
    }
}
