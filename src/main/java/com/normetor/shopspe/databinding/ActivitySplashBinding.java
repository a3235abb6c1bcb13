/*
 * Wraps the activity_splash layout with typed references to its logo image, the card holding it
 * and two text views. The inflate overloads inflate the layout and pass its root to bind. bind
 * checks ivLogo, ivLogoCard, tvDomain and tvTagline in that order and returns a binding only if
 * all four exist; otherwise it throws, naming the first missing one. The ConstraintLayout root is
 * kept private and exposed through getRoot.
 */
package com.normetor.shopspe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.normetor.shopspe.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final MaterialCardView ivLogoCard;

  @NonNull
  public final TextView tvDomain;

  @NonNull
  public final TextView tvTagline;

  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLogo,
      @NonNull MaterialCardView ivLogoCard, @NonNull TextView tvDomain, @NonNull TextView tvTagline
      ) {
    this.rootView = rootView;
    this.ivLogo = ivLogo;
    this.ivLogoCard = ivLogoCard;
    this.tvDomain = tvDomain;
    this.tvTagline = tvTagline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout root itself rather than the
    // parent; attaching is done separately by addView.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Tracks the current lookup so the error after a break reports which ID was missing.
    int id;
    missingId: {
      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ivLogoCard;
      MaterialCardView ivLogoCard = ViewBindings.findChildViewById(rootView, id);
      if (ivLogoCard == null) {
        break missingId;
      }

      id = R.id.tvDomain;
      TextView tvDomain = ViewBindings.findChildViewById(rootView, id);
      if (tvDomain == null) {
        break missingId;
      }

      id = R.id.tvTagline;
      TextView tvTagline = ViewBindings.findChildViewById(rootView, id);
      if (tvTagline == null) {
        break missingId;
      }

      // The root passed in must be the ConstraintLayout at the top of activity_splash, or this
      // cast throws.
      return new ActivitySplashBinding((ConstraintLayout) rootView, ivLogo, ivLogoCard, tvDomain,
          tvTagline);
    }
    // Only a failed lookup reaches this point, so the thrown message always names a single missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
