// The villager of the first map (NPC 21, put there by /map/npc/events_setup.s). Touched the first
// time, he talks, gives advice and asks for help: label 20 keeps the answer
// (1 helped: 100 gold and a mission; 2 refused: he takes 50 gold). Later touches answer by it: the
// helper may ask him to drive the beasts away (random battles off, and the beast, map enemy 21,
// gone for good: label 22 keeps it out of events_setup.s), or to let them be (random battles on).
function main
  initKSpriteX("/map/npc/events_npc.png", "/map/npc/events_npc.sprite")
  setAction(0)
  addToMap()

function touch
  asked = event.getLabel(20)
  if asked == 0
    map.say(0, 0, "你好，陌生人！村子东边有野兽出没。", 21)
    main.advice("走到人或箱子跟前，再朝它按方向键，就能和它打交道。/n箭头指着往东去的路。")
    map.say(0, 0, "你愿意帮帮我们吗？", 21)
    main.toSelect("帮忙,拒绝")
    sel = main.getSelect()
    if sel == 0
      map.say(0, 0, "太感谢了！这100金你拿着路上用。", 21)
      main.addMoney(100)
      main.appendMission("沿着箭头往东走，赶走那里的野兽。", "帮助村子", 0)
      event.setLabel(1, 20)
    else
      map.say(0, 0, "不帮？那就付50金的误工费吧。", 21)
      main.minusMoney(50)
      event.setLabel(2, 20)
    end
    map.delTarget(21)
  else
    if asked == 1
      map.say(0, 0, "朋友，又见面了。要我帮你把野兽赶走吗？", 21)
      main.toSelect("赶走,不用")
      sel = main.getSelect()
      if sel == 0
        map.touchEnemy(false)
        map.delEnemy(21)
        event.setLabel(1, 22)
        map.say(0, 0, "野兽不会再来打扰你了。", 21)
      else
        map.touchEnemy(true)
        map.showEnemy()
        map.say(0, 0, "那你路上小心！", 21)
      end
    else
      main.say("又是你？我没什么跟你说的。", 0)
    end
  end
  map.setControl(true)
