/*
 * Forwards each candidate point that the zxing decoder reports while scanning to the given
 * ViewfinderView, which collects it through addPossibleResultPoint.
 */
package com.mirario.ecampuspay.qrscan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 扫描取景回调
 * 
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {

  private final ViewfinderView viewfinderView;

  public ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
    this.viewfinderView = viewfinderView;
  }

  @Override
  public void foundPossibleResultPoint(ResultPoint point) {
    viewfinderView.addPossibleResultPoint(point);
  }

}
