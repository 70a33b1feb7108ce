/*
 * Edits a ConstraintLayout's constraints through a fluent Editor: each getEditor or beginEditor
 * call copies the layout's current constraints into one shared ConstraintSet, Editor calls change
 * that copy, and apply writes it back to the layout. beginEditor first starts a delayed transition
 * so the applied change animates.
 */
package com.hospital.webrtcclient.common.util;

import android.support.annotation.IdRes;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.transition.TransitionManager;

/**
 * 编辑ConstraintLayout
 */
public class ConstraintHelper {
    private ConstraintLayout layout;
    private ConstraintSet initialSet = new ConstraintSet();
    private ConstraintSet editSet = new ConstraintSet();
    private Editor editor;

    public ConstraintHelper(ConstraintLayout layout){
        this.layout = layout;
        // Keeps a snapshot of the constraints as they were when the helper was built.
        initialSet.clone(layout);
    }


    public Editor getEditor(){
        // One Editor is created lazily and reused afterwards, so every caller shares it and the
        // single editSet.
        synchronized (Editor.class){
            if(editor == null){
                editor = new Editor();
            }
        }
        // Re-cloned on every call, so any edits not yet applied are discarded and editing restarts
        // from the layout's current state.
        editSet.clone(layout);
        return editor;
    }

    public Editor beginEditor(){
        // Must run before applyTo; TransitionManager then animates the next layout change of this
        // view group.
        TransitionManager.beginDelayedTransition(layout);
        return getEditor();
    }

    public class Editor{

       public Editor setWidth(@IdRes int id,int width){
            editSet.constrainWidth(id,width);
           return this;
        }

        public Editor setHeight(@IdRes int id,int height){
            editSet.constrainHeight(id,height);
            return this;
        }

        public Editor connectTop(@IdRes int id,@IdRes int anchor){
            editSet.connect(id,ConstraintSet.TOP,anchor,ConstraintSet.TOP);
            return this;
        }

        public Editor connectEnd(@IdRes int id,@IdRes int anchor){
            editSet.connect(id,ConstraintSet.END,anchor,ConstraintSet.END);
            return this;
        }

        public Editor connectStart(@IdRes int id,@IdRes int anchor){
            editSet.connect(id,ConstraintSet.START,anchor,ConstraintSet.START);
            return this;
        }

        public Editor clearConstraints(@IdRes int ... id){
            for(int id_ : id){
                editSet.clear(id_);
            }
            return this;
        }

        /**
         * Nothing on screen changes until this runs.
         */
        public void apply(){
            editSet.applyTo(layout);
        }

        public Editor setTopMargin(@IdRes int id,int margin){
            editSet.setMargin(id,ConstraintSet.TOP,margin);
            return this;
        }
    }
}
