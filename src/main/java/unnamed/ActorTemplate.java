package unnamed;

/**
 * The record of one boss id (Game.spriteConfigs, Game.getTemplate): the animation file of its
 * sprite ("/" + path + ".bin"), the name shown on its health bar, and the script opened when it
 * dies ("0" for none). The original table is lost; Game.spriteConfigs holds plain stand-in data.
 */
public final class ActorTemplate {
	/**
	 * Given without the leading slash and the .bin suffix; both are added when the file is loaded.
	 */
	public String path;
	public String name;
	public String dialogName;

	public ActorTemplate(String path, String name, String dialogName) {
		this.path = path;
		this.name = name;
		this.dialogName = dialogName;
	}
}
