/*
 * Declares a second OpenFeign client for sending messages through an instance named in the path;
 * it has its own client name but uses the same base URL property. Text and media use typed DTOs.
 * Every other send takes a free-form map that is serialized to JSON as given, so its keys must
 * match what the remote endpoint expects, with no compile-time check. All methods return void, so
 * only the HTTP status, or an exception, tells success from failure.
 */
package info.valnodor.erp.integracao.evolution.api;

import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendMediaUrlDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendTextDTO;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "evolutionMessageClient", url = "${evolution.api.base-url}")
public interface EvolutionApiMessage {

    @PostMapping("/message/sendText/{instance}")
    void sendText(@PathVariable("instance") String instance, @RequestBody SendTextDTO sendTextDTO);

    @PostMapping("/message/sendMedia/{instance}")
    void sendMedia(@PathVariable("instance") String instance, @RequestBody SendMediaUrlDTO sendMediaUrlDTO);

    @PostMapping("/message/sendPtv/{instance}")
    void sendPtv(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    /**
     * The Java name is shorter than the path: this posts to sendWhatsAppAudio.
     */
    @PostMapping("/message/sendWhatsAppAudio/{instance}")
    void sendAudio(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendSticker/{instance}")
    void sendSticker(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendLocation/{instance}")
    void sendLocation(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendContact/{instance}")
    void sendContact(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendStatus/{instance}")
    void sendStatus(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendPoll/{instance}")
    void sendPoll(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    /**
     * The method name is singular but the path is plural: this posts to sendButtons.
     */
    @PostMapping("/message/sendButtons/{instance}")
    void sendButton(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendList/{instance}")
    void sendList(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

    @PostMapping("/message/sendReaction/{instance}")
    void sendReaction(@PathVariable("instance") String instance, @RequestBody Map<String, Object> body);

}
