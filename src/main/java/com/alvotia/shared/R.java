package com.alvotia.shared;

public final class R {
  private R() {}
}
