package com.telmetix.app

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.ComposablesKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.ComposedModifierKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnitKt
import com.google.gson.JsonObject
import com.telmetix.design.KobiMobileDesignKt
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Intrinsics
import kotlin.text.StringsKt

/**
 * Body of the personnel dialog: a title, an optional error banner, three text fields, an active
 * toggle only when existing is set, and a save button.
 */
internal class PersonnelDialogBody(
    private val existing: JsonObject?,
    private val error: MutableState<String?>,
    private val firstName: MutableState<String>,
    private val lastName: MutableState<String>,
    private val email: MutableState<String>,
    private val active: MutableState<Boolean>,
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // When (p2 and 11) equals 2, no input has changed; if the composer also allows skipping,
        // the whole group is skipped.
        if ((p2 and 11) == 2 && p1.getSkipping() == true) {
            p1.skipToGroupEnd();
            return;
        }
        // The column has 20 dp of outer padding and a 10 dp gap between its children.
        val modifier = PaddingKt.padding_3ABfNKs(Modifier, Dp.constructor_impl(20));
        val spacedBy = Arrangement.INSTANCE.spacedBy_0680j_4(Dp.constructor_impl(10));
        // The states are copied into locals so the cached callbacks below capture these
        // references.
        val localExisting = existing;
        val localError = error;
        val localFirstName = firstName;
        val localLastName = lastName;
        val localEmail = email;
        val localActive = active;
        val localSaving = saving;
        // Each sourceInformationMarkerStart here has a matching end at the bottom: four starts and
        // four ends, closed in reverse order.
        ComposerKt.sourceInformationMarkerStart(p1, -483455358, "CC(Column)P(2,3,1)85@4251L61,86@4317L133:Column.kt#2w3rfo");
        val columnMeasurePolicy = ColumnKt.columnMeasurePolicy(spacedBy, Alignment.Companion.getStart(), p1, 6);
        ComposerKt.sourceInformationMarkerStart(p1, -1323940314, "CC(Layout)P(!1,2)78@3182L23,81@3333L411:Layout.kt#80mrfh");
        val currentCompositeKeyHash = ComposablesKt.getCurrentCompositeKeyHash(p1, 0);
        val currentCompositionLocalMap = p1.getCurrentCompositionLocalMap();
        val function0 = ComposeUiNode.Companion.getConstructor();
        val materializeModifier = ComposedModifierKt.materializeModifier(p1, modifier);
        ComposerKt.sourceInformationMarkerStart(p1, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp");
        // Nodes can only be emitted through an Applier; any other applier fails here before the
        // node is started.
        if (!(p1.getApplier() is Applier<*>)) {
            ComposablesKt.invalidApplier();
        }
        p1.startReusableNode();
        // A new layout node is created only on first insertion; later recompositions reuse the
        // existing node.
        if (p1.getInserting()) {
            p1.createNode(function0);
        } else {
            p1.useNode();
        }
        val composer1 = Updater.constructor_impl(p1);
        Updater.set_impl_2(composer1, columnMeasurePolicy, ComposeUiNode.Companion.getSetMeasurePolicy());
        Updater.set_impl_2(composer1, currentCompositionLocalMap, ComposeUiNode.Companion.getSetResolvedCompositionLocals());
        val functionSetCompositeKeyHash = ComposeUiNode.Companion.getSetCompositeKeyHash();
        // The composite key hash is sent to the node only when inserting or when it differs from
        // the remembered value, so unchanged recompositions skip the update.
        if (composer1.getInserting() || !Intrinsics.areEqual(composer1.rememberedValue(), Integer.valueOf(currentCompositeKeyHash))) {
            composer1.updateRememberedValue(Integer.valueOf(currentCompositeKeyHash));
            composer1.apply(Integer.valueOf(currentCompositeKeyHash), functionSetCompositeKeyHash);
        }
        Updater.set_impl_2(composer1, materializeModifier, ComposeUiNode.Companion.getSetModifier());
        ComposerKt.sourceInformationMarkerStart(p1, -384862393, "C87@4365L9:Column.kt#2w3rfo");
        val columnScopeInstance = ColumnScopeInstance.INSTANCE;
        // The title depends only on whether localExisting is null: one wording for a new record,
        // another for editing. It is 21 sp with black weight.
        TextKt.Text__4IGK_g(
            if (localExisting == null) "Yeni Personel" else "Personeli Düzenle",
            null,
            0,
            TextUnitKt.getSp(21),
            null,
            FontWeight.Companion.getBlack(),
            null,
            0,
            null,
            null,
            0,
            0,
            false,
            0,
            0,
            null,
            null,
            p1,
            199680,
            0,
            131030,
        );
        val errorMessage = MainActivityKt.`PersonnelDialog$lambda$914`(localError);
        // This replace group keeps slot positions stable whether or not the banner is emitted, so
        // its start and end must stay balanced around the if.
        p1.startReplaceGroup(884288822);
        if (errorMessage != null) {
            MainActivityKt.ErrorBanner(errorMessage, p1, 0);
        }
        p1.endReplaceGroup();
        val firstNameValue = MainActivityKt.`PersonnelDialog$lambda$899`(localFirstName);
        p1.startReplaceGroup(884290384);
        // The setter is built once, on first composition, and reused afterwards. It keeps writing
        // to the localFirstName captured then, even if a different state object is passed later.
        var it = p1.rememberedValue();
        if (it == Composer.Companion.getEmpty()) {
            it = object : Function1<String, Unit> {
                override fun invoke(p1: String) {
                    localFirstName.setValue(p1);
                }
            };
            p1.updateRememberedValue(it);
        }
        val function = it as Function1<String, Unit>;
        p1.endReplaceGroup();
        OutlinedTextFieldKt.OutlinedTextField(
            firstNameValue,
            function,
            SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null,),
            false,
            false,
            null,
            `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda_127$app_release`(),
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            null,
            false,
            0,
            0,
            null,
            null,
            null,
            p1,
            1573296,
            0,
            0,
            8388536,
        )
        val lastNameValue = MainActivityKt.`PersonnelDialog$lambda$902`(localLastName);
        p1.startReplaceGroup(884293135);
        // This uses the same once-only caching as the first-name setter, bound to localLastName.
        var it2 = p1.rememberedValue();
        if (it2 == Composer.Companion.getEmpty()) {
            it2 = object : Function1<String, Unit> {
                override fun invoke(p1: String) {
                    localLastName.setValue(p1);
                }
            };
            p1.updateRememberedValue(it2);
        }
        val function2 = it2 as Function1<String, Unit>;
        p1.endReplaceGroup();
        OutlinedTextFieldKt.OutlinedTextField(
            lastNameValue,
            function2,
            SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null,),
            false,
            false,
            null,
            `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda_128$app_release`(),
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            null,
            null,
            false,
            0,
            0,
            null,
            null,
            null,
            p1,
            1573296,
            0,
            0,
            8388536,
        )
        val emailValue = MainActivityKt.`PersonnelDialog$lambda$905`(localEmail);
        p1.startReplaceGroup(884295864);
        // This uses the same once-only caching, bound to localEmail.
        var it3 = p1.rememberedValue();
        if (it3 == Composer.Companion.getEmpty()) {
            it3 = object : Function1<String, Unit> {
                override fun invoke(p1: String) {
                    localEmail.setValue(p1);
                }
            };
            p1.updateRememberedValue(it3);
        }
        val function3 = it3 as Function1<String, Unit>;
        p1.endReplaceGroup();
        // Only this field sets KeyboardOptions, and it requests the email keyboard type.
        OutlinedTextFieldKt.OutlinedTextField(
            emailValue,
            function3,
            SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null,),
            false,
            false,
            null,
            `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda_129$app_release`(),
            null,
            null,
            null,
            null,
            null,
            null,
            false,
            null,
            KeyboardOptions(0, null, KeyboardType.Companion.getEmail_PjHm6EE(), 0, null, null, null, 123, null),
            null,
            false,
            0,
            0,
            null,
            null,
            null,
            p1,
            1573296,
            196608,
            0,
            8355768,
        )
        // The active toggle is emitted only when editing an existing row. For a new row, nothing
        // here changes active. The group keeps slots aligned in both cases.
        p1.startReplaceGroup(884300280);
        if (localExisting != null) {
            val activeValue = MainActivityKt.`PersonnelDialog$lambda$908`(localActive);
            p1.startReplaceGroup(884301613);
            var it4 = p1.rememberedValue();
            if (it4 == Composer.Companion.getEmpty()) {
                it4 = object : Function1<Boolean, Unit> {
                    override fun invoke(p1: Boolean) {
                        MainActivityKt.`PersonnelDialog$lambda$909`(localActive, p1);
                    }
                };
                p1.updateRememberedValue(it4);
            }
            val function4 = it4 as Function1<Boolean, Unit>;
            p1.endReplaceGroup();
            MainActivityKt.ToggleRow("Aktif", activeValue, function4, p1, 390);
        }
        p1.endReplaceGroup();
        p1.startReplaceGroup(884302223);
        // The click callback is cached like the setters. It only hands localSaving and true to
        // PersonnelDialog$lambda$912.
        var it5 = p1.rememberedValue();
        if (it5 == Composer.Companion.getEmpty()) {
            it5 = object : Function0<Unit> {
                override fun invoke() {
                    MainActivityKt.`PersonnelDialog$lambda$912`(localSaving, true);
                }
            };
            p1.updateRememberedValue(it5);
        }
        val function5 = it5 as Function0<Unit>;
        p1.endReplaceGroup();
        // The button is enabled only when PersonnelDialog$lambda$911 on localSaving is false, both
        // names are non-blank, and the email contains "@". For example, "a", "b", "a@b" enables
        // it, while a last name of " " or an email of "ab" disables it.
        KobiMobileDesignKt.KobiButton(
            function5,
            SizeKt.`fillMaxWidth$default`(Modifier, 0.0f, 1, null,),
            MainActivityKt.`PersonnelDialog$lambda$911`(localSaving) xor true && !StringsKt.isBlank(MainActivityKt.`PersonnelDialog$lambda$899`(
                localFirstName,
            )) && !StringsKt.isBlank(MainActivityKt.`PersonnelDialog$lambda$902`(localLastName)) && StringsKt.`contains$default`(
                MainActivityKt.`PersonnelDialog$lambda$905`(localEmail),
                "@", false, 2,
                null,
            ),
            null,
            null,
            null,
            null,
            null,
            null,
            `ComposableSingletons$MainActivityKt`.INSTANCE.`getLambda_130$app_release`(),
            p1,
            805306422,
            504,
        );
        ComposerKt.sourceInformationMarkerEnd(p1);
        // endNode closes the node opened by startReusableNode. The marker ends that follow close
        // the column, layout and node markers.
        p1.endNode();
        ComposerKt.sourceInformationMarkerEnd(p1);
        ComposerKt.sourceInformationMarkerEnd(p1);
        ComposerKt.sourceInformationMarkerEnd(p1);
    }
}
