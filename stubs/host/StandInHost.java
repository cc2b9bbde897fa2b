// Stand-in for the Atlassian host (not served here): it loads the components as the host's Spring
// container does, keeps its plugin settings in memory and publishes license events read from input.
package host;

import com.atlassian.event.api.EventListener;
import com.atlassian.sal.api.license.LicenseHandler;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseEventRegistry;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.Contact;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.license.event.PluginLicenseAddedEvent;
import com.atlassian.upm.api.license.event.PluginLicenseCheckEvent;
import com.atlassian.upm.api.license.event.PluginLicenseEvent;
import com.atlassian.upm.api.license.event.PluginLicenseUpdatedEvent;
import com.atlassian.upm.api.util.Option;
import de.calbezo.shared.LicenseAbuseDetectionService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

@RequiredArgsConstructor
public class StandInHost implements PluginLicenseManager, PluginLicenseEventRegistry, LicenseHandler,
        PluginSettingsFactory, PluginSettings {
    @Getter private final String pluginKey;
    private final String pluginName;
    @Getter private final String serverId;
    @Getter private Option<PluginLicense> license = Option.none();
    /**
     * Settings live only in this map and are lost when the process ends, while the host keeps
     * plugin settings across restarts.
     */
    private final Map<String, Object> settings = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    @Value
    static class License implements PluginLicense {
        String pluginName;
        boolean valid;
        boolean evaluation;
        String rawLicense;
        List<Contact> contacts;
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = new StandInHost(args[0], args[1], args[2]);
        try (AnnotationConfigApplicationContext context = host.start()) {
            LicenseAbuseDetectionService service = context.getBean(LicenseAbuseDetectionService.class);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                host.handle(line);
                boolean abuse = service.isAbuseDetected();
                System.out.println("abuse detected: " + abuse);
                if (abuse) {
                    System.out.println(service.getLicenseAbuseInfoText());
                    System.out.println(service.getLicenseAbuseContactLink());
                }
            }
        }
    }

    /** Creates the app's components with this host's services; closing the context stops them. */
    public AnnotationConfigApplicationContext start() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getBeanFactory().registerSingleton("host", this);
        context.scan("de.calbezo.shared");
        context.refresh();
        return context;
    }

    /** Publishes the license event that one input line gives, in the README's form. */
    public void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        Option<PluginLicense> given = words.length < 4 ? Option.none() : Option.some(new License(pluginName,
                !words[2].equals("invalid"), words[2].equals("evaluation"), words[3],
                words.length < 5 ? List.of() : List.<Contact>of(() -> words[4])));
        PluginLicenseEvent event = switch (words[0]) {
            case "added" -> new PluginLicenseAddedEvent(words[1], given.get());
            case "updated" -> new PluginLicenseUpdatedEvent(words[1], given.get());
            case "check" -> new PluginLicenseCheckEvent(words[1], given);
            default -> throw new IllegalArgumentException("unknown event: " + words[0]);
        };
        if (!(event instanceof PluginLicenseCheckEvent) && words[1].equals(pluginKey)) {
            license = given;
        }
        publish(event);
    }

    /** Delivers the event to each registered listener's @EventListener methods that take it. */
    private void publish(PluginLicenseEvent event) throws ReflectiveOperationException {
        for (Object listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Every call returns this same object, so all global settings share the one map.
     */
    public PluginSettings createGlobalSettings() {
        return this;
    }

    public Object get(String key) {
        return settings.get(key);
    }

    /**
     * Any value is accepted here, while SAL's settings allow only strings, lists and maps of
     * strings, and properties.
     */
    public Object put(String key, Object value) {
        return settings.put(key, value);
    }

    public Object remove(String key) {
        return settings.remove(key);
    }
}
