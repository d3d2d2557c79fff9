// Logo screen (StartScreen): the logo image, the music prompt, then the main menu.
function main
  toDraw()
  initImage("/logo/logo.png", 1, 30)
  initMusic("/music/title.mid")
  toMainMenu()
