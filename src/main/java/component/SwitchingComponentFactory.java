/*
 * Firebase ComponentFactory whose kind picks the builder used in create. Kind 0 passes tag,
 * payload as a Component and the container to ComponentMonitor.a. Any other kind passes them to
 * LibraryVersionComponent.a with payload as a VersionExtractor. The payload's type must match
 * kind, or create throws ClassCastException.
 */
package component;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.tracing.ComponentMonitor;

public final class SwitchingComponentFactory implements ComponentFactory {
   public final int kind;
   public final String tag;
   public final Object payload;

   public SwitchingComponentFactory(String tag, int kind, Object payload) {
      this.kind = kind;
      this.tag = tag;
      this.payload = payload;
   }

   public final Object create(ComponentContainer container) {
      switch(this.kind) {
      case 0:
         return ComponentMonitor.a(this.tag, (Component)this.payload, container);
      default:
         return LibraryVersionComponent.a(this.tag, (LibraryVersionComponent.VersionExtractor)this.payload, container);
      }
   }
}
