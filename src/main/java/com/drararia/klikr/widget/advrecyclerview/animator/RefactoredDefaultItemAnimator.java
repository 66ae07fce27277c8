package com.drararia.klikr.widget.advrecyclerview.animator;

/**
 * The default item animations.
 */
public class RefactoredDefaultItemAnimator extends GeneralItemAnimator {
}
