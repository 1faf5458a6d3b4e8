// Stand-in for Et Futurum Requiem's fox model (another mod); only the head part the mod's late FoxModelMixin reads.
package ganymedes01.etfuturum.client.model;

import net.minecraft.client.model.ModelRenderer;

public class ModelFox {
    private ModelRenderer head = new ModelRenderer();
}
