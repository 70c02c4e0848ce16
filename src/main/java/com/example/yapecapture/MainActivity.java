/*
 * Hosts the app's only Compose screen and owns the PaymentViewModel that the screen reads. The
 * view model is resolved lazily through ViewModelLazy, with three providers that supply the
 * activity's store, default factory and default extras, so nothing is built until getViewModel is
 * first called. onCreate asks for notification permission on API 33 and later, then sets the
 * content to rootContent. rootContent wraps screenContent in MaterialTheme, and screenContent
 * hands the view model to MainScreen.
 */
package com.example.yapecapture;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.compose.ComponentActivityKt;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.compose.material3.MaterialThemeKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

import unnamed.AppScreensKt;
import unnamed.PaymentViewModel;

public final class MainActivity extends ComponentActivity {
    public final Lazy viewModel;
    public final ActivityResultLauncher notificationPermissionLauncher;

    public MainActivity() {
        // The null producer makes CreationExtrasProvider return the activity's default extras
        // every time.
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PaymentViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this), new CreationExtrasProvider(null, this));
        // The launcher is registered in the constructor because registerForActivityResult must run
        // before the activity reaches STARTED.
        this.notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> MainActivity.onPermissionResult((Boolean) result));
    }

    /**
     * The lambda set in onCreate calls this each time the root composable runs. It returns Unit
     * because it backs a Kotlin Function2.
     */
    public static Unit rootContent(MainActivity activity, Composer composer, int changed) {
        // When (changed & 3) == 2 and composer.getSkipping() is true, the body is skipped.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(584848928, changed, -1, "com.example.yapecapture.MainActivity.onCreate.<anonymous> (MainActivity.kt:69)");
            }
            // Key -1672331572 is the same one screenContent passes to ComposerKt.traceEventStart.
            // Keep both in step.
            MaterialThemeKt.MaterialTheme(null, null, null, (Function2) ComposableLambdaKt.rememberComposableLambda(-1672331572, true, (Function2) (innerComposer, innerChanged) -> screenContent(activity, (Composer) innerComposer, (Integer) innerChanged), composer, 54), composer, 3072, 7);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public static Unit screenContent(MainActivity activity, Composer composer, int changed) {
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1672331572, changed, -1, "com.example.yapecapture.MainActivity.onCreate.<anonymous>.<anonymous> (MainActivity.kt:70)");
            }
            // On first composition this triggers the lazy lookup, and later recompositions get the
            // same instance.
            AppScreensKt.MainScreen(activity.getViewModel(), composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
        return Unit.INSTANCE;
    }

    public static void onPermissionResult(Boolean granted) {
    }

    /**
     * The first call fetches or creates the view model through the activity's store, and later
     * calls return the cached value.
     */
    public final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions make no
        // request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
        // Key 584848928 is the same one rootContent passes to ComposerKt.traceEventStart. Keep both
        // in step.
        ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(584848928, true, (Function2) (composer, changed) -> rootContent(this, (Composer) composer, (Integer) changed)));
    }
}
