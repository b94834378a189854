/*
 * Routes a user through sign-in and setup. When the launching intent carries DATA_LOGINSTATE,
 * moveOn either forwards a fully registered user to MainActivity or shows the fragment for the
 * step still missing. Without that extra, or with an empty value, the social login fragment is
 * shown. Later steps call replaceFragment, which keeps mCurrentFragment pointing at the visible
 * step.
 */
package com.milara.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.milara.R;
import com.milara.fragment.LocationFragment;
import com.milara.fragment.UserDescriptionFragment;
import com.milara.fragment.categories.CategoriesFragment;
import com.milara.fragment.sociallogin.SocialLoginFragment;

public class LoginActivity extends AppCompatActivity {

    Fragment mCurrentFragment;
    Intent mainActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Both fallback branches are identical. One covers an intent with no extras; the other
        // covers extras with no or empty DATA_LOGINSTATE.
        if (getIntent().getExtras() != null) {
            String loginState = getIntent().getExtras().getString("DATA_LOGINSTATE");
            if (loginState != null && !"".equals(loginState)) {
                moveOn(loginState);
            } else {
                mCurrentFragment = SocialLoginFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mCurrentFragment).commit();
            }
        } else {
            mCurrentFragment = SocialLoginFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mCurrentFragment).commit();
        }
    }

    /**
     * FIRSTLOGIN and NONAME both lead to the same user description step. "LOGIN" is passed to the
     * description and location fragments as their argument.
     */
    public void moveOn(String loginState) {
        switch (loginState) {
            case "LOGINSTATE_REGISTERED":
                mainActivityIntent = new Intent(LoginActivity.this, MainActivity.class);
                // Reports RESULT_OK to any caller that started this activity for a result, before
                // it finishes.
                setResult(RESULT_OK, null);
                mainActivityIntent.putExtra("DATA_LOGINSTATE", loginState);
                startActivity(mainActivityIntent);
                finish();
                break;
            case "LOGINSTATE_FIRSTLOGIN":
                mCurrentFragment = UserDescriptionFragment.newInstance("LOGIN");
                break;
            case "LOGINSTATE_NOLOCN":
                mCurrentFragment = LocationFragment.newInstance("LOGIN");
                break;
            case "LOGINSTATE_NOCATG":
                mCurrentFragment = CategoriesFragment.newInstance();
                break;
            case "LOGINSTATE_NONAME":
                mCurrentFragment = UserDescriptionFragment.newInstance("LOGIN");
                break;


            default:
                break;
        }
        // The registered case has already started MainActivity and finished. Every other state
        // adds its fragment without a back stack entry, so Back from this first step leaves the
        // activity.
        if (!"LOGINSTATE_REGISTERED".equals(loginState))
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mCurrentFragment).commit();
    }

    public void replaceFragment(int viewId, Fragment fragment) {
        // addToBackStack lets Back return to the previous setup step. commitAllowingStateLoss lets
        // the switch happen after state has been saved, at the cost of the change not surviving a
        // restore.
        getSupportFragmentManager().beginTransaction().replace(viewId, fragment).addToBackStack(null).commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

}
