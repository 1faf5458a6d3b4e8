// Stand-in for Et Futurum Requiem's rabbit model (another mod); only the head parts the mod's late RabbitModelMixin reads.
package ganymedes01.etfuturum.client.model;

import net.minecraft.client.model.ModelRenderer;

public class ModelRabbit {
    private ModelRenderer rabbitHead = new ModelRenderer();
    private ModelRenderer rabbitRightEar = new ModelRenderer();
    private ModelRenderer rabbitLeftEar = new ModelRenderer();
    private ModelRenderer rabbitNose = new ModelRenderer();
}
