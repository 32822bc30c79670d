/*
 * Factory that Glide's request manager retriever calls whenever it needs a request manager. It
 * always returns an SvgRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import bo.oei.lenguas.lenguas.helpers.svg.SvgRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Written by hand in place of the factory Glide's annotation processor generates, so that
 * Glide.with(...) returns SvgRequestManager instances.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // All four arguments are passed through unchanged.
        return new SvgRequestManager(glide, lifecycle, treeNode, context);
    }
}
