package com.jaltalin.linkus.libs.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

/**
 * A BaseTabFragment whose view comes from a view binding. The subclass makes the binding in
 * onCreateViewBinding(), usually with XxxBinding.inflate(getLayoutInflater()); findView then gets
 * the binding's root and getBinding() returns the binding.
 *
 * @param <VB> the binding class of the fragment's layout
 */
public abstract class BaseTabBindingFragment<VB extends ViewBinding> extends BaseTabFragment {

    private VB binding;

    public BaseTabBindingFragment() {
        super();
    }

    /** Makes the binding of the fragment's layout. */
    public abstract ViewBinding onCreateViewBinding();

    @Override
    @SuppressWarnings("unchecked")
    View createContentView(LayoutInflater inflater, ViewGroup parent) {
        binding = (VB) onCreateViewBinding();
        return binding.getRoot();
    }

    /** The binding made when the view was created. */
    public VB getBinding() {
        return binding;
    }
}
