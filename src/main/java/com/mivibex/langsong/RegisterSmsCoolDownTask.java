/*
 * A Kotlin function reference bound to one RegisterActivity that forwards to onSmsCoolDown through
 * notifySmsCoolDown. onCreate queues it, a successful SMS request starts it, and onDestroy removes
 * it.
 */
package com.mivibex.langsong;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

final class RegisterSmsCoolDownTask extends FunctionReference implements Function0 {

   RegisterSmsCoolDownTask(RegisterActivity activity) {
      // Arity 0, with the activity kept as the bound receiver.
      super(0, activity);
   }

   @Override
   public Unit invoke() {
      RegisterActivity.notifySmsCoolDown((RegisterActivity) receiver);
      return Unit.INSTANCE;
   }

   /**
    * Name, owner and signature feed FunctionReference equality, so two instances for one activity
    * compare equal.
    */
   @Override
   public final String getName() {
      return "onSmsCoolDown";
   }

   @Override
   public final KDeclarationContainer getOwner() {
      return Reflection.getOrCreateKotlinClass(RegisterActivity.class);
   }

   @Override
   public final String getSignature() {
      return "onSmsCoolDown()V";
   }
}
