package com.example.yapecapture;

import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.w;

import unnamed.ActivityContent;
import unnamed.AppScreensKt;
import unnamed.ClassRefs;
import unnamed.ComposableLambdaKt;
import unnamed.Composer;
import unnamed.ComposerKt;
import unnamed.HostActivity;
import unnamed.LazyValue;
import unnamed.PaymentViewModel;
import unnamed.RequestPermissionContract;
import unnamed.ResultLauncher;
import unnamed.ThemedContent;
import unnamed.TwoArgFunction;
import unnamed.Unit;

public final class MainActivity extends HostActivity {
    public final LazyValue viewModel;
    public final ResultLauncher notificationPermissionLauncher;

    public MainActivity() {
        ViewModelFactoryProvider viewModelFactoryProvider = new ViewModelFactoryProvider(this);
        // Lazy: the view model is built on the first getValue call, using this activity's store,
        // factory and extras. The null producer makes CreationExtrasProvider use the activity's
        // extras.
        this.viewModel = new w(ClassRefs.kotlinClass(PaymentViewModel.class), new ViewModelStoreProvider(this), viewModelFactoryProvider, new CreationExtrasProvider(null, this));
        this.notificationPermissionLauncher = registerForResult(new RequestPermissionContract(), result -> MainActivity.onPermissionResult((Boolean) result));
    }

    public static Unit rootContent(MainActivity activity, Composer composer, int i) {
        // When (i & 3) == 2 and composer.b() is true, the body is skipped.
        if ((i & 3) == 2 && composer.b()) {
            composer.k();
        } else {
            if (ComposerKt.I()) {
                ComposerKt.R(584848928, i, -1, "com.example.yapecapture.MainActivity.onCreate.<anonymous> (MainActivity.kt:69)");
            }
            // Key -1672331572 is the same one screenContent passes to ComposerKt.R. Keep both in
            // step.
            ThemedContent.show(null, null, null, ComposableLambdaKt.d(-1672331572, true, (TwoArgFunction) (composer2, i2) -> screenContent(activity, (Composer) composer2, (Integer) i2), composer, 54), composer, 3072, 7);
            if (ComposerKt.I()) {
                ComposerKt.Q();
            }
        }
        return Unit.a;
    }

    public static Unit screenContent(MainActivity activity, Composer composer2, int i2) {
        if ((i2 & 3) == 2 && composer2.b()) {
            composer2.k();
        } else {
            if (ComposerKt.I()) {
                ComposerKt.R(-1672331572, i2, -1, "com.example.yapecapture.MainActivity.onCreate.<anonymous>.<anonymous> (MainActivity.kt:70)");
            }
            AppScreensKt.MainScreen(activity.getViewModel(), composer2, 0);
            if (ComposerKt.I()) {
                ComposerKt.Q();
            }
        }
        return Unit.a;
    }

    /**
     * The result is ignored, so a refused notification permission does not block the screen.
     */
    public static void onPermissionResult(Boolean bool) {
    }

    public final PaymentViewModel getViewModel() {
        return (PaymentViewModel) this.viewModel.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // POST_NOTIFICATIONS is requested at runtime only from API 33. Older versions make no
        // request.
        if (Build.VERSION.SDK_INT >= 33) {
            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        }
        // Key 584848928 is the same one rootContent passes to ComposerKt.R. Keep both in step.
        ActivityContent.setContent(this, null, ComposableLambdaKt.b(584848928, true, (TwoArgFunction) (composer, i) -> rootContent(this, (Composer) composer, (Integer) i)), 1, null);
    }
}
